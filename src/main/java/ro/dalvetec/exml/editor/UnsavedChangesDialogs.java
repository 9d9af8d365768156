package ro.dalvetec.exml.editor;

import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Static utility methods to display common dialogs related to unsaved changes.
 *
 */
public class UnsavedChangesDialogs {

  /**
   * Translator used for message formatting
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * Saves the unsaved changes.
   * If the confirm parameter is true, the user is asked if she wants to save all
   * modified files. If the answer is yes or no confirmation is wanted, than all
   * the modified files are saved.
   *
   * @param mapEditor The map editor.
   * @param editorManager The editor manager.
   * @param confirm TRUE to ask a user confirmation.
   */
  public static void saveUnsavedChanges(
      MapEditorView mapEditor,
      EditorManager editorManager,
      boolean confirm) {
    // Either argument may be null and then counts as unmodified. When neither has changes, no
    // dialog is shown and nothing is saved.
    boolean mapModified = mapEditor != null && mapEditor.hasUnsavedModifications();
    boolean filesModified = editorManager != null && editorManager.hasUnsavedModifications();
    if(mapModified || filesModified) {
      //Ignore the unsaved changes?
      boolean ok = false;
      if(confirm) {
        int answer = Application.getInstance().showConfirmDialog(
            messages.getString("Save"),
            messages.getString("This_operation_ignores_unsaved_changes") + ".\n " +
            messages.getString("Do_you_want_to_save_all_opened_files"));
        // Any answer other than Yes, including closing the dialog, leaves ok false, so nothing is
        // saved.
        if (JOptionPane.YES_OPTION==answer) {
          ok = true;
        }
      } else {
        //We don't want the confirmation.
        ok = true;
      }
      if(ok) {
        if(mapModified && mapEditor != null) {
          mapEditor.saveAll(true);
        }
        if(filesModified) {
          editorManager.saveAll(true);
        }
      }
    }
  }
  
  /**
   * Check if the resources are saved and ask the user to save them if not.
   * New resources are not saved.
   *
   * @param mapEditor Map editor to be checked if it has unsaved modifications. May be <code>null</code>.
   * @param editorManager Editor manager to be checked if it has unsaved modifications. May be
   * <code>null</code>.
   * @return <code>true</code> the operation can continue. If <code>false</code> the
   * operation should be cancelled because one resource has unsaved modifications and user answered to not save it.
   */
  public static boolean confirmSaveBeforeOperation(MapEditorView mapEditor, EditorManager editorManager) {
    boolean mapModified = mapEditor != null && mapEditor.hasUnsavedModifications();
    boolean filesModified = editorManager != null && editorManager.hasUnsavedModifications();
    boolean result = false;
    if (mapModified || filesModified) {
      boolean currentEditorWasSaved = false;
      URL currentEditorURL = null;
      // The URL is looked up only when both map editor and editor manager are present. Otherwise
      // currentEditorURL stays null and the message below gets an empty file name.
      if (mapEditor != null && editorManager != null) {
        currentEditorURL = mapEditor.getCurrentEditor().getEditorLocation();
        EditorInstance currentEditor = editorManager.getEditorForURL(currentEditorURL);
        if (currentEditor != null) {
          currentEditorWasSaved = currentEditor.isModified();
        }
      }
      StringBuilder sbf = new StringBuilder();
      // The generic message is used only when the map is unmodified and the editor open at the
      // map's current location has no unsaved changes. Otherwise the specific file is named.
      if (!mapModified && !currentEditorWasSaved) {
        sbf.append(messages.getString("All_opened_files_will_be_saved"));
      } else {
        String resourceName = "";
        if (currentEditorURL != null) {
          resourceName = URLUtil.extractFileName(currentEditorURL);
        }
        sbf.append(MessageFormat.format(messages.getString("File_must_be_saved_before_operation"), resourceName));
      }
      sbf.append("\n").append(messages.getString("Do_you_want_to_continue"));
      
      int answer = Application.getInstance().showConfirmDialog(
      messages.getString("Save"), sbf.toString());
      // Only Yes returns true. saveAllExceptNew skips resources that were never saved.
      if (JOptionPane.YES_OPTION == answer) {
        result = true;
        
        if (mapModified && mapEditor != null) {
          mapEditor.saveAllExceptNew();
        }
        if (filesModified) {
          editorManager.saveAllExceptNew(true);
        }
      }
      
    } else {
      // Nothing to be saved
      result = true;
    }
    return result;
  }

  /**
   * Confirm save of unsaved modified files or cancel operation.
   *
   * @param mapEditor The map editor.
   * @param editorManager The editor manager.
   * @return result 'true' if unsaved changes was 'Yes' or 'No' option.
   * Return 'false' if unsaved changes was 'Cancel' option.
   */
  public static boolean confirmSaveAllOrCancel(MapEditorView mapEditor, EditorManager editorManager) {
    // Result true will not save any modified editors
    boolean result = true;

    // Result stays true when nothing is modified.
    boolean mapModified = mapEditor != null && mapEditor.hasUnsavedModifications();
    boolean filesModified = editorManager != null && editorManager.hasUnsavedModifications();
    if(mapModified || filesModified) {
      //Ignore the unsaved changes?
      boolean ok = false;
      // Values pair with labels by position: Yes gives YES_OPTION, No gives CANCEL_OPTION, Cancel
      // gives NO_OPTION.
      int[] option = Application.getInstance().showComplexQuestionDialog(
          messages.getString("Save"),
          messages.getString("This_operation_ignores_unsaved_changes") + ".\n " +
          messages.getString("Do_you_want_to_save_all_opened_files"),
            new String[] {messages.getString("Yes"), messages.getString("No"), messages.getString("Cancel")},
            new int[] {JOptionPane.YES_OPTION, JOptionPane.CANCEL_OPTION, JOptionPane.NO_OPTION} ,
            null,
            JOptionPane.YES_OPTION);
      
      // The "Cancel" button is mapped to the NO_OPTION value
      if (JOptionPane.NO_OPTION == option[0] ||
          JOptionPane.CLOSED_OPTION == option[0]) {
        ok = false;
        result = false;
      } else if (JOptionPane.YES_OPTION == option[0]) {
        ok = true;
      }

      // No yields CANCEL_OPTION, which matches neither branch above. So ok stays false and result
      // stays true, and the operation goes on without saving.
      if(ok) {
        if(mapModified && mapEditor != null) {
          mapEditor.saveAll(true);
        }
        if(filesModified && editorManager != null) {
          editorManager.saveAll(true);
        }
      }
    }
    
    return result;
  }
}
