package ro.dalvetec.exml.editor;

/**
 * Descriptor for a multiple editor/file.
 */
public class EditorDescriptor {

  /**
   * Editor instance.
   */
  private final BaseEditor editor;

  /**
   * Editor title.
   */
  private final String title;

  /**
   * The URL.
   */
  private final String path;

  /**
   * We have modified the file/editor corresponding to this descriptor.
   */
  private final boolean modified;

  /**
   * Read-only
   */
  private final boolean readOnly;

  /**
   * Constructor.
   * 
   * @param editor The editor.
   * @param title The title.
   * @param path The URL.
   * @param isModified {@code true} if the editor has unsaved modifications.
   * @param readOnly {@code true} if read-only.
   */
  public EditorDescriptor(BaseEditor editor, String title, String path, boolean isModified, boolean readOnly) {
    // All fields are final, so a descriptor is a snapshot: modified and readOnly keep the values
    // given at construction and do not follow later changes to the editor.
    this.editor = editor;
    this.title = title;
    this.path = path;
    this.modified = isModified;
    this.readOnly = readOnly;
  }

  /**
   * @return the editor instance
   */
  public BaseEditor getEditor() {
    return editor;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the path
   */
  public String getPath() {
    return path;
  }

  /**
   * @return the modified
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * @return the read-only
   */
  public boolean isReadOnly() {
    return readOnly;
  }
}
