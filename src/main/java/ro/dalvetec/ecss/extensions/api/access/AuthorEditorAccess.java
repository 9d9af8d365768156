package ro.dalvetec.ecss.extensions.api.access;

import java.net.URL;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.documenttype.DocumentTypeInformation;

/**
 * Access to the Author editor view: caret, selection, styles and location.
 */
public interface AuthorEditorAccess {

  /**
   * @return The caret offset in the document content.
   */
  int getCaretOffset();

  /**
   * @return <code>true</code> when there is a selection.
   */
  boolean hasSelection();

  /**
   * @return The selection start offset.
   */
  int getSelectionStart();

  /**
   * @return The selection end offset.
   */
  int getSelectionEnd();

  /**
   * @return The selected text.
   */
  String getSelectedText();

  /**
   * Deletes the selected content.
   */
  void deleteSelection();

  /**
   * Selects an interval.
   *
   * @param start The start offset.
   * @param end The end offset.
   */
  void select(int start, int end);

  /**
   * @return The selection model, with all the selected intervals.
   */
  AuthorSelectionModel getAuthorSelectionModel();

  /**
   * @param node A node.
   * @return The CSS styles computed for the node.
   */
  Styles getStyles(AuthorNode node);

  /**
   * @return The location of the edited document.
   */
  URL getEditorLocation();

  /**
   * @return Information about the document type of the edited document.
   */
  DocumentTypeInformation getDocumentTypeInformation();

  /**
   * @return The context of the editing session.
   */
  EditingSessionContext getEditingContext();

  /**
   * Makes the editor read-only, or editable again for a null reason.
   *
   * @param reason Why the editor is read-only.
   */
  void setReadOnly(ReadOnlyReason reason);

  /**
   * @param x The x coordinate in the view.
   * @param y The y coordinate in the view.
   * @return The model offset at the point.
   */
  int viewToModelOffset(int x, int y);

  /**
   * @param offset A model offset.
   * @return The view rectangle of the offset.
   * @throws BadLocationException When the offset is outside the document.
   */
  Rectangle modelToViewRectangle(int offset) throws BadLocationException;
}
