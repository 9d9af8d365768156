/*
 * Declares the editor manager of one editing area, joining the registry, provider and file opener
 * roles with the operations to open, select, save and relocate editors and to tell listeners about
 * those changes. The default methods reduce short calls to the fuller abstract ones, so
 * implementations supply only the forms with parameters. getCurrentEditor narrows the registry's
 * handle type to EditorInstance.
 */
package ro.dalvetec.exml.editor;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.PerspectiveManager;
import ro.dalvetec.exml.editor.opener.FileOpener;

/**
 * Manages the editors of one editing area: opening, selection, saving and the listeners told
 * about them.
 */
public interface EditorManager extends EditorManager2, EditorProvider, FileOpener {

  /**
   * Opens a resource with its detected content type and default page; a resource that cannot be
   * read is reported to the user.
   *
   * @param url The location of the resource.
   */
  @Override
  default void open(URL url) {
    // Null content type and page let the three-argument open detect the type and pick the default
    // page, as its contract states.
    try {
      open(url, null, null);
    } catch (IOException e) {
      // This form declares no checked exception, so the IOException is caught here; the
      // application shows it to the user and the call returns normally.
      Application.getInstance().showErrorMessage(e);
    }
  }

  /**
   * @param listener Receives the editor changes.
   */
  void addEditorManagerListener(EditorManagerListener listener);

  /**
   * @param listener A listener added before.
   */
  void removeEditorManagerListener(EditorManagerListener listener);

  /**
   * Tells the listeners that an editor changed its location.
   *
   * @param instance The editor.
   * @param oldLocation Its previous location.
   */
  void fireEditorRelocated(EditorInstance instance, URL oldLocation);

  /**
   * @return All the editors, in tab order.
   */
  EditorInstance[] getAllEditors();

  /**
   * @see ro.dalvetec.exml.editor.EditorManager2#getCurrentEditor()
   */
  @Override
  EditorInstance getCurrentEditor();

  /**
   * @param url The location of a resource.
   *
   * @return The editor open on it, <code>null</code> if there is none.
   */
  EditorInstance getEditor(String url);

  /**
   * @return The selected editor, <code>null</code> if there is none.
   */
  BaseEditor getSelectedEditor();

  /**
   * @param editor The editor to select.
   */
  void setSelectedEditor(BaseEditor editor);

  /**
   * Opens a resource in an editor, or selects the editor already open on it.
   *
   * @param url The location of the resource.
   * @param contentType The content type, <code>null</code> to detect it.
   * @param initialPage The page to show, <code>null</code> for the default.
   *
   * @throws IOException If the resource cannot be read.
   */
  void open(URL url, String contentType, String initialPage) throws IOException;

  /**
   * Saves all the modified editors.
   *
   * @param askUser <code>true</code> to let the user choose a location for new documents.
   */
  void saveAll(boolean askUser);

  /**
   * Saves all the modified editors except new (never saved) ones.
   *
   * @param askUser <code>true</code> to ask the user on problems.
   */
  void saveAllExceptNew(boolean askUser);

  /**
   * Saves all the modified editors except new (never saved) ones, asking the user nothing.
   */
  default void saveAllExceptNew() {
    // False means problems are not put to the user, so this form suits saves that must run without
    // any dialog.
    saveAllExceptNew(false);
  }

  /**
   * Restores the default layout of the editing area.
   */
  void resetLayout();

  /**
   * @return The perspective manager of the area.
   */
  PerspectiveManager getPerspectiveManager();

  /**
   * @return The manager running automatic validation for the editors.
   */
  AutomaticValidationManager getAutomaticallyValidationManager();
}
