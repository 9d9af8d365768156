package ro.dalvetec.exml.workspace.api.editor.page.text.xml;

/**
 * The range of the text of an XML node: lines and columns, 1 based.
 */
public interface WSXMLTextNodeRange {

  /** @return The line where the node starts. */
  int getStartLine();

  /** @return The column where the node starts. */
  int getStartColumn();

  /** @return The line where the node ends. */
  int getEndLine();

  /** @return The column where the node ends. */
  int getEndColumn();
}
