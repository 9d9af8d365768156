/*
 * Stands for one editor tab that can exist before its editor does: it starts from either a created
 * editor or just a location, and setEditor fills the editor in later. Queries such as isLoaded and
 * isModified report false while there is no editor, and the reported location follows the editor
 * once it has one.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * An editor tab of an {@link EditorManager}: its location and, once created, its editor.
 */
public class EditorInstance implements EditorHandle {

  /**
   * The location of the edited resource.
   */
  private URL location;

  /**
   * The editor, <code>null</code> until it is created.
   */
  private BaseEditor editor;

  /**
   * Constructor for a created editor.
   *
   * @param editor The editor.
   */
  public EditorInstance(BaseEditor editor) {
    this.editor = editor;
    this.location = editor.getEditorLocation();
  }

  /**
   * Constructor for an editor not created yet.
   *
   * @param location The location of the resource.
   */
  public EditorInstance(URL location) {
    this.location = location;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#getEditor(boolean)
   */
  @Override
  public BaseEditor getEditor(boolean create) {
    // Returns whatever the constructor or setEditor stored, null until then; the create argument
    // does not change the result here.
    return editor;
  }

  /**
   * @param create <code>true</code> to create the editor if it does not exist yet.
   *
   * @return The editor.
   */
  public BaseEditor getBaseEditor(boolean create) {
    return getEditor(create);
  }

  /**
   * @param editor The created editor.
   */
  public void setEditor(BaseEditor editor) {
    this.editor = editor;
  }

  /**
   * @return <code>true</code> if the editor was created.
   */
  public boolean isEditorCreated() {
    return editor != null;
  }

  /**
   * @return The location of the resource.
   */
  public URL getLocation() {
    // The editor's own location wins when it has one, so a tab whose document moved reports the
    // new place; otherwise the location given at construction is used.
    return editor != null && editor.getEditorLocation() != null ? editor.getEditorLocation() : location;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#getEditorLocation()
   */
  @Override
  public URL getEditorLocation() {
    return getLocation();
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#isOpen()
   */
  @Override
  public boolean isOpen() {
    return editor != null;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#isOpened()
   */
  @Override
  public boolean isOpened() {
    return isOpen();
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#isLoaded()
   */
  @Override
  public boolean isLoaded() {
    return editor != null && editor.isLoaded();
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#isEditorReady()
   */
  @Override
  public boolean isEditorReady() {
    return isLoaded();
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorHandle#isModified()
   */
  @Override
  public boolean isModified() {
    return editor != null && editor.isModified();
  }

  /**
   * Two instances are equal when they stand for the same editor or, with no editor, the same
   * location.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof EditorInstance)) {
      return false;
    }
    EditorInstance other = (EditorInstance) obj;
    // Once either side has an editor, equality is editor identity, so an instance with an editor
    // never equals one without. Only instances with no editor compare locations, by external form,
    // and a null location on either side gives false.
    if (editor != null || other.editor != null) {
      return editor == other.editor;
    }
    return location != null && other.location != null
        && location.toExternalForm().equals(other.location.toExternalForm());
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes the same location equals relies on: instances sharing an editor share its current
    // location, and instances with no editor hash the stored location whose external form equals
    // compares.
    URL l = getLocation();
    return l != null ? l.toExternalForm().hashCode() : 0;
  }
}
