package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Edits the document model of an Author editor: reads nodes and content by offset, inserts,
 * deletes, splits and surrounds content. Edits between beginCompoundEdit and endCompoundEdit undo
 * as one.
 */
public interface AuthorDocumentController {

  /**
   * @return The document node.
   */
  AuthorDocument getAuthorDocumentNode();

  /**
   * @param offset An offset in the content.
   * @return The deepest node that contains the offset.
   * @throws BadLocationException When the offset is outside the content.
   */
  AuthorNode getNodeAtOffset(int offset) throws BadLocationException;

  /**
   * @param startOffset The interval start.
   * @param endOffset The interval end.
   * @return The nodes fully covered by the interval, the ones a selection of it selects.
   * @throws BadLocationException When the interval is outside the content.
   */
  List<AuthorNode> getNodesToSelect(int startOffset, int endOffset) throws BadLocationException;

  /**
   * @param offset An offset in the content.
   * @return What lies at the offset: a node marker or text.
   * @throws BadLocationException When the offset is outside the content.
   */
  OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException;

  /**
   * @return The whole content, with one sentinel character for each node start and end.
   */
  CharSequence getContentCharSequence();

  /**
   * @param offset An offset in the content.
   * @return A position that follows the edits made to the content.
   * @throws BadLocationException When the offset is outside the content.
   */
  Position createPositionInContent(int offset) throws BadLocationException;

  /**
   * @param startOffset The first offset, inclusive.
   * @param endOffset The last offset, inclusive.
   * @return A fragment that copies the content between the offsets.
   * @throws BadLocationException When an offset is outside the content.
   */
  AuthorDocumentFragment createDocumentFragment(int startOffset, int endOffset) throws BadLocationException;

  /**
   * @param element An element.
   * @param copyContent <code>true</code> to copy the element content too.
   * @return A fragment that copies the element.
   * @throws BadLocationException When the element is not in the content.
   */
  AuthorDocumentFragment createDocumentFragment(AuthorElementBaseInterface element, boolean copyContent)
      throws BadLocationException;

  /**
   * Inserts a fragment.
   *
   * @param offset The insertion offset.
   * @param fragment The fragment.
   */
  void insertFragment(int offset, AuthorDocumentFragment fragment);

  /**
   * Inserts an XML fragment where the schema allows it, at the offset or near it.
   *
   * @param xmlFragment The XML text.
   * @param offset The insertion offset.
   * @return The inserted fragment, or null when it could not be inserted.
   * @throws AuthorOperationException When the fragment cannot be parsed.
   */
  AuthorDocumentFragment insertXMLFragmentSchemaAware(String xmlFragment, int offset) throws AuthorOperationException;

  /**
   * Inserts text.
   *
   * @param offset The insertion offset.
   * @param text The text.
   */
  void insertText(int offset, String text);

  /**
   * Inserts an XML fragment.
   *
   * @param xmlFragment The XML text.
   * @param offset The insertion offset.
   * @throws AuthorOperationException When the fragment cannot be parsed or inserted.
   */
  void insertXMLFragment(String xmlFragment, int offset) throws AuthorOperationException;

  /**
   * Surrounds the content between the offsets with the XML fragment; the content goes into its
   * first leaf element.
   *
   * @param xmlFragment The XML text of the surrounding element.
   * @param startOffset The first offset, inclusive.
   * @param endOffset The last offset, inclusive.
   * @throws AuthorOperationException When the fragment cannot be parsed or inserted.
   */
  void surroundInFragment(String xmlFragment, int startOffset, int endOffset) throws AuthorOperationException;

  /**
   * Splits a node in two at an offset.
   *
   * @param node The node to split.
   * @param offset The split offset.
   * @return <code>true</code> when the node was split.
   * @throws AuthorOperationException When the split cannot be made.
   */
  boolean split(AuthorNode node, int offset) throws AuthorOperationException;

  /**
   * Deletes the content between the offsets.
   *
   * @param startOffset The first offset, inclusive.
   * @param endOffset The last offset, inclusive.
   * @return <code>true</code> when the content was deleted.
   */
  boolean delete(int startOffset, int endOffset);

  /**
   * Deletes a node.
   *
   * @param node The node.
   * @return <code>true</code> when the node was deleted.
   */
  boolean deleteNode(AuthorNode node);

  /**
   * @param node A node.
   * @return <code>true</code> when the node may be edited.
   */
  boolean isEditable(AuthorNode node);

  /**
   * Starts a group of edits that undo as one.
   */
  void beginCompoundEdit();

  /**
   * Ends the group started by beginCompoundEdit.
   */
  void endCompoundEdit();

  /**
   * Ends the group started by beginCompoundEdit and undoes its edits.
   */
  void cancelCompoundEdit();

  /**
   * @return The schema manager: what the schema allows where.
   */
  AuthorSchemaManager getAuthorSchemaManager();

  /**
   * @return The processor that keeps unique attributes (IDs) unique when content is copied.
   */
  UniqueAttributesProcessor getUniqueAttributesProcessor();

  /**
   * Sets an attribute of an element.
   *
   * @param name The attribute name.
   * @param value The value.
   * @param element The element.
   */
  void setAttribute(String name, ro.dalvetec.ecss.extensions.api.node.AttrValue value, AuthorElement element);

  /**
   * Removes an attribute of an element.
   *
   * @param name The attribute name.
   * @param element The element.
   */
  void removeAttribute(String name, AuthorElement element);

  /**
   * Renames an element.
   *
   * @param element The element.
   * @param newName The new qualified name.
   */
  void renameElement(AuthorElement element, String newName);

  /**
   * Serializes a fragment to XML.
   *
   * @param fragment The fragment.
   * @return The XML of the fragment.
   * @throws javax.swing.text.BadLocationException If the fragment cannot be serialized.
   */
  String serializeFragmentToXML(ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment fragment)
      throws javax.swing.text.BadLocationException;
}
