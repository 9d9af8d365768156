package ro.dalvetec.exml.workspace.api.editor.page.text.xml;

import ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition;

/**
 * Changes the XML text of a page.
 */
public interface TextDocumentController {

  /**
   * Inserts a fragment next to the node an XPath expression finds.
   *
   * @param fragment The XML fragment.
   * @param xPathLocation The XPath expression of the node.
   * @param position Where, relative to the node.
   *
   * @throws TextOperationException If it cannot be inserted.
   */
  void insertXMLFragment(String fragment, String xPathLocation, RelativeInsertPosition position)
      throws TextOperationException;

  /**
   * Inserts a fragment at an offset.
   *
   * @param fragment The XML fragment.
   * @param caretOffset The offset.
   *
   * @throws TextOperationException If it cannot be inserted.
   */
  void insertXMLFragment(String fragment, int caretOffset) throws TextOperationException;

  /**
   * Indents the lines of a section of the text.
   *
   * @param startOffset The start of the section.
   * @param endOffset The end of the section.
   *
   * @throws TextOperationException If the offsets are not in the text.
   */
  void indentSection(int startOffset, int endOffset) throws TextOperationException;
}
