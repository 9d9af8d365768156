package ro.dalvetec.ecss.component;

/**
 * Access to the Author editing component of a document, for the dialogs that edit it.
 */
public interface AuthorEditorAccess {

  /**
   * @return The editing component.
   */
  AuthorComponent getEditorComponent();
}
