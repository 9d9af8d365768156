package ro.dalvetec.exml.zip;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.IEditor;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;

/**
 * Helper class for manage editors opened into an zip.
 */
public class ArchiveEditorsHelper {
  /**
   * Translator helper class for I18N.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Check if the editor handler is an editor into a zip.
   * 
   * @param zipUrl The url of the zip.
   * @param handler An editor handler.
   * 
   * @return <code>true</code> if the editor handler is an editor into a zip,
   * otherwise false.
   */
  private static boolean isArchiveEditor(URL zipUrl, String handler){
    boolean isArchiveEditor = false;
    // A null or empty location is never an archive editor.
    if(handler != null && handler.length() > 0){
      // For example, with zipUrl file:/a/b.zip the location zip:file:/a/b.zip!/doc.xml matches.
      isArchiveEditor = handler.startsWith("zip:" + zipUrl.toString() + "!/"); 
    }
    return isArchiveEditor;
  }
  
  /**
   * Save archive editors.
   * 
   * @param zipUrl The url of the zip file.
   */
  public static void saveArchiveEditors(URL zipUrl){
    EditorManager2 fapm = Application.getInstance().getEditorManager();
    //Check if there are modified files
    boolean hasModified =  fapm != null && fapm.hasUnsavedModifications();
    if(hasModified){
      List<IEditor> toSave = new ArrayList<IEditor>();
      EditorHandle[] allIEditors = fapm.getAllIEditors();
      for (EditorHandle ifcc : allIEditors) {
    	// Null handles are skipped.
    	if (ifcc == null) {
    		continue;
    	}
        if (ifcc.isModified()) {
          //Check zip urls
          String url = ifcc.getEditorLocation().toString();
          if(isArchiveEditor(zipUrl, url)){
            //Save it
            toSave.add(ifcc.getEditor(false));
          }
        }
      }

      //Is there any modified document into the zip ?
      if(toSave.size() > 0) {
        //Ask user to save all modified documents
        if(0 == Application.getInstance()
            .showConfirmDialog(
                messages.getString("Save"),
                messages.getString("This_operation_ignores_unsaved_changes") + ".\n "
                + messages.getString("Do_you_want_to_save_all_archive_opened_files"))){
          
          for (IEditor editorAccess : toSave) {
            editorAccess.save();
          }
        }
      }
    }
  }
}
