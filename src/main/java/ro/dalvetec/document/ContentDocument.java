/*
 * Document behind the text editors and syntax-highlighted text fields. The constructors choose
 * single-line filtering, undo support and read-only state. The token marker is only stored for the
 * views and can be swapped at any time. The undo manager is fixed at construction: it is created
 * and registered as an edit listener only when undo is asked for.
 */
package ro.dalvetec.document;

import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * The document of the text editors and syntax highlighted text fields. The syntax highlighting
 * engine is not part of this build: the document keeps its token marker for the views, and is
 * otherwise a plain text document.
 */
@SuppressWarnings("serial")
public class ContentDocument extends SyntaxDocumentBase {

  /**
   * The token marker, may be <code>null</code>.
   */
  private TokenMarker tokenMarker;
  /**
   * The undo manager, <code>null</code> when the edits are not kept.
   */
  private final DocumentUndoManager undoManager;

  /**
   * Constructor.
   *
   * @param tokenMarker The token marker, may be <code>null</code>.
   * @param singleLine  <code>true</code> for the document of a text field: line ends are turned
   *                    into spaces.
   * @param undoable    <code>true</code> to keep the edits for undo.
   */
  public ContentDocument(TokenMarker tokenMarker, boolean singleLine, boolean undoable) {
    this.tokenMarker = tokenMarker;
    if (singleLine) {
      // Single-line mode is recorded only as the filterNewlines document property; nothing else in
      // this class changes for text fields.
      putProperty("filterNewlines", Boolean.TRUE);
    }
    if (undoable) {
      // Registering the manager as an edit listener from the start means every edit made from
      // construction onward is kept for undo.
      undoManager = new DocumentUndoManager();
      addUndoableEditListener(undoManager);
    } else {
      undoManager = null;
    }
  }

  /**
   * Constructor.
   *
   * @param tokenMarker The token marker, may be <code>null</code>.
   * @param singleLine  <code>true</code> for the document of a text field.
   * @param undoable    <code>true</code> to keep the edits for undo.
   * @param readOnly    <code>true</code> to refuse changes.
   */
  public ContentDocument(TokenMarker tokenMarker, boolean singleLine, boolean undoable, boolean readOnly) {
    this(tokenMarker, singleLine, undoable);
    // The editable state is set after the delegated constructor has run, so it is applied after
    // the undo manager is set up.
    setEditable(!readOnly);
  }

  /**
   * Constructor of a document whose edits are not kept.
   *
   * @param tokenMarker The token marker, may be <code>null</code>.
   * @param singleLine  <code>true</code> for the document of a text field.
   */
  public ContentDocument(TokenMarker tokenMarker, boolean singleLine) {
    // This constructor never keeps edits, so getUndoManager returns null for documents made
    // through it.
    this(tokenMarker, singleLine, false);
  }

  /**
   * @param tokenMarker The token marker.
   * @return A new multi-line document.
   */
  public static ContentDocument create(TokenMarker tokenMarker) {
    // A shortcut for a multi-line document with no undo manager.
    return new ContentDocument(tokenMarker, false, false);
  }

  /**
   * @return The token marker, may be <code>null</code>.
   */
  public TokenMarker getTokenMarker() {
    return tokenMarker;
  }

  /**
   * @param tokenMarker The token marker.
   */
  public void setTokenMarker(TokenMarker tokenMarker) {
    // Only the field is replaced; nothing in this class refreshes the views.
    this.tokenMarker = tokenMarker;
  }

  /**
   * @return The undo manager, <code>null</code> when the edits are not kept.
   */
  public DocumentUndoManager getUndoManager() {
    return undoManager;
  }
}
