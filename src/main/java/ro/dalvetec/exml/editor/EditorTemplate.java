/*
 * Describes a template for new documents as a persistent object: display name, extension, source,
 * type code, caret offset, descriptions, and the affixes for the suggested file name. The
 * customization methods pair up: getCustomizePageID names the options page that isCustomizable
 * announces. getNotPersistentFieldNames lists the fields excluded when the template is saved. Only
 * the file location and the framework flag have defaults.
 */
package ro.dalvetec.exml.editor;

import java.io.File;

import ro.dalvetec.options.PersistentObject;

/**
 * A template for new documents, shown in the New document dialog.
 */
public interface EditorTemplate extends PersistentObject {

  /**
   * @return The name shown to the user.
   */
  String getName();

  /**
   * @return The file extension of the created document.
   */
  String getExtension();

  /**
   * @return Where the template comes from (a file path or URL, or the built-in content).
   */
  String getSource();

  /**
   * @return The template type: 1 built-in, 2 file, 3 archive or remote, 4 project.
   */
  int getTemplateType();

  /**
   * @return The caret offset in a new document, -1 for none.
   */
  int getCaretPosition();

  /**
   * @return Additional information shown beside the name, <code>null</code> for none.
   */
  String getAdditionalInformation();

  /**
   * @return The description shown for the template.
   */
  String getDescription();

  /**
   * @return <code>true</code> if the template has an options page where it can be customized.
   */
  boolean isCustomizable();

  /**
   * @return The long description, <code>null</code> for none.
   */
  String getLongDescription();

  /**
   * @return The type property (for example "dita"), <code>null</code> for none.
   */
  String getTypeProperty();

  /**
   * @return The prefix of the suggested file name, <code>null</code> for none.
   */
  String getFilenamePrefix();

  /**
   * @return The suffix of the suggested file name, <code>null</code> for none.
   */
  String getFilenameSuffix();

  /**
   * @return The id of the option page that customizes the template, <code>null</code> for none.
   */
  String getCustomizePageID();

  /**
   * @return The names of the fields that are not saved.
   */
  String[] getNotPersistentFieldNames();

  /**
   * @return The template file, <code>null</code> if the template is not a file.
   */
  default File getLocation() {
    // Implementations that are not files keep this null default. File-backed templates must
    // override it to return their file.
    return null;
  }

  /**
   * @return <code>true</code> if the template comes from a framework.
   */
  default boolean isFromFrameworks() {
    // Defaults to false, so a template counts as coming from a framework only when an
    // implementation overrides this.
    return false;
  }
}
