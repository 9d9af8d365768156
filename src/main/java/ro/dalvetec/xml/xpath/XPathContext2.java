package ro.dalvetec.xml.xpath;

import java.util.List;

import org.w3c.dom.Node;

/**
 * The result of evaluating an XPath expression over a document: the items found and where each
 * node is in the document (lines and columns counted from 1).
 */
public interface XPathContext2 {
  /**
   * @return The items found: nodes, strings, numbers or booleans.
   */
  List<?> getResults();

  /**
   * @param node A node of the results.
   * @return The line where the node starts.
   */
  int getStartLine(Node node);

  /**
   * @param node A node of the results.
   * @return The column where the node starts.
   */
  int getStartColumn(Node node);

  /**
   * @param node A node of the results.
   * @return The line where the node ends.
   */
  int getEndLine(Node node);

  /**
   * @param node A node of the results.
   * @return The column where the node ends.
   */
  int getEndColumn(Node node);

  /**
   * @param node A node of the results.
   * @return The system ID of the document holding the node.
   */
  String getSystemID(Node node);

  /**
   * @return The system ID of the document the expression was evaluated over.
   */
  String getDocumentSystemID();
}
