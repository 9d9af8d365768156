package ro.dalvetec.diff.ui.files;

import ro.dalvetec.xml.xpath.XPathPanel;

/**
 * A files comparison page, as the diff options are applied to it.
 */
public interface DiffFilesPage {

  /**
   * @return The options key of the diff settings the page uses.
   */
  String getDiffOptionsPropertyKey();

  /**
   * @param ignore <code>true</code> to ignore whitespace differences.
   */
  void setIgnoreWhitespaces(boolean ignore);

  /**
   * @return The panel of the XPath of the ignored nodes, or <code>null</code>.
   */
  XPathPanel getXPathPanel();
}
