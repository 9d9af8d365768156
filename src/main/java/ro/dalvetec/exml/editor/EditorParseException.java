/*
 * Signals that a document's content cannot be parsed for editing, as an IOException subtype
 * carrying a message.
 */
package ro.dalvetec.exml.editor;

import java.io.IOException;

/**
 * The content of a document cannot be parsed for editing.
 */
public class EditorParseException extends IOException {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public EditorParseException(String message) {
    super(message);
  }
}
