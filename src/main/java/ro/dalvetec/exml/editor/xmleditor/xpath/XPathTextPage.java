package ro.dalvetec.exml.editor.xmleditor.xpath;

import javax.swing.text.BadLocationException;

import ro.dalvetec.exml.editor.pagetext.TextPage;

/**
 * A text page that can tell the XPath expression of the element at an offset.
 */
public interface XPathTextPage extends TextPage {

  /**
   * @param reportDuplicatesPredicates <code>true</code> to add position predicates.
   * @param xpathVersionCode The XPath version code (1, 2 or 4 for 3.0).
   * @param offset The offset.
   * @param useAttributes <code>true</code> to add attribute predicates.
   * @param useNamespacePrefixes <code>true</code> to write the prefixes of the document.
   *
   * @return The expression, <code>null</code> if there is no element at the offset.
   *
   * @throws BadLocationException If the offset is not in the text.
   */
  String getXpathExpresion(boolean reportDuplicatesPredicates, int xpathVersionCode, int offset,
      boolean useAttributes, boolean useNamespacePrefixes) throws BadLocationException;
}
