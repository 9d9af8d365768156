/*
 * An undoable text field whose trimmed text is turned into a File, with a blank text giving null
 * instead.
 */
package ro.dalvetec.ui;

import java.io.File;

/**
 * A text field holding a file path or URL.
 */
public class PathTextField extends UndoableTextField {

  /**
   * Creates an empty field.
   */
  public PathTextField() {
    super();
  }

  /**
   * @return The file of the path, or <code>null</code> if the field is blank.
   */
  public File getFile() {
    String path = getText().trim();
    return path.isEmpty() ? null : new File(path);
  }
}
