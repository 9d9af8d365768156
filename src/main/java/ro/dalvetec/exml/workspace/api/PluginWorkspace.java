package ro.dalvetec.exml.workspace.api;

import java.net.URL;

import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.exml.workspace.api.util.XMLUtilAccess;
import ro.dalvetec.exml.workspace.api.util.refactor.XMLRefactorUtilAccess;
import ro.dalvetec.exml.workspace.api.util.validation.ValidationUtilAccess;

/**
 * The workspace of the running application, as plugins see it: its editors, its options, its
 * main frame and its utilities.
 */
public interface PluginWorkspace {

  /** The main editing area. */
  int MAIN_EDITING_AREA = 0;
  /** The DITA Maps Manager editing area. */
  int DITA_MAPS_EDITING_AREA = 1;

  /**
   * Opens a document in the main editing area.
   *
   * @param url The document location.
   * @return <code>true</code> when the document was opened.
   */
  boolean open(URL url);

  /**
   * @param editingArea MAIN_EDITING_AREA or DITA_MAPS_EDITING_AREA.
   * @return The selected editor of the area, or null.
   */
  WSEditor getCurrentEditorAccess(int editingArea);

  /**
   * @param editingArea MAIN_EDITING_AREA or DITA_MAPS_EDITING_AREA.
   * @return The locations of the open editors of the area.
   */
  URL[] getAllEditorLocations(int editingArea);

  /**
   * @return The storage plugins keep their options in.
   */
  WSOptionsStorage getOptionsStorage();

  /**
   * @return The main frame of the application, a java.awt.Frame in the desktop application.
   */
  Object getParentFrame();

  /**
   * Shows an error message to the user.
   *
   * @param message The message.
   */
  void showErrorMessage(String message);

  /**
   * Shows an information message to the user.
   *
   * @param message The message.
   */
  void showInformationMessage(String message);

  /**
   * @return XML utilities: transformers, parsers.
   */
  XMLUtilAccess getXMLUtilAccess();

  /**
   * @return Validates documents and resources.
   */
  ValidationUtilAccess getValidationUtilAccess();

  /**
   * @return Runs XML refactoring operations on resources.
   */
  XMLRefactorUtilAccess getXMLRefactorUtilAccess();

  /**
   * Sets a global option.
   *
   * @param key The option key.
   * @param value The value.
   */
  void setGlobalObjectProperty(String key, Object value);

  /**
   * @param key The option key.
   * @return The value of a global option.
   */
  Object getGlobalObjectProperty(String key);
}
