package ro.dalvetec.xml.xpath;

/**
 * Runs an XPath over the current document and shows its results.
 */
public interface XPathExecutor {

  /**
   * @param xpath The XPath.
   * @param versionCode The XPath version code (2 for XPath 2.0).
   * @param namespaces The prefix-namespace pairs of the XPath, <code>null</code> for those of the document.
   * @param resultsTitle The title of the results.
   * @param relativeToCurrentNode <code>true</code> to run the XPath from the node at the caret.
   * @param documents The documents to run on, <code>null</code> for the current one.
   */
  void executeXPath(String xpath, int versionCode, String[][] namespaces, String resultsTitle,
      boolean relativeToCurrentNode, java.util.List<java.net.URL> documents);
}
