package ro.dalvetec.xml.xpath;

/**
 * Evaluates XPath expressions over the document of an editor, and runs them with their results
 * shown.
 */
public interface XPathEffector extends XPathExecutor {
  /**
   * @param xpath       The expression.
   * @param versionCode The XPath version code of the engine (1 for XPath 1.0, 2 for 2.0, 3 for 3.1).
   * @return The result, <code>null</code> when there is no document to evaluate over.
   * @throws XPathProcessingException When the expression cannot be compiled or evaluated.
   */
  XPathContext2 evaluate(String xpath, int versionCode) throws XPathProcessingException;

  /**
   * @param handler Shows the results of the XPath runs.
   */
  void setResultsHandler(XPathResultsHandler handler);
}
