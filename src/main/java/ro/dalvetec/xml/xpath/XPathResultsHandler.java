/*
 * Pairs an XPathEffector with a way to show its results: showResults hands the positioned results
 * to the application's results view under the given title, in the generic problem category.
 */
package ro.dalvetec.xml.xpath;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.ProblemCategory;

/**
 * Shows the results of an XPath run in a tab of the results view named by the run.
 */
public class XPathResultsHandler {

  /**
   * The engine that runs the XPath.
   */
  private final XPathEffector effector;

  /**
   * Constructor.
   *
   * @param effector The engine that runs the XPath.
   */
  public XPathResultsHandler(XPathEffector effector) {
    this.effector = effector;
  }

  /**
   * @param title The title of the results tab.
   * @param results The nodes found, as positions in the documents.
   */
  public void showResults(String title, List<DocumentPositionedInfo> results) {
    // Each call passes the whole list on, and the handler keeps none of it.
    Application.getInstance().updateProblemResults(title, results, ProblemCategory.GENERIC);
  }

  /**
   * @return The engine that runs the XPath.
   */
  public XPathEffector getEffector() {
    return effector;
  }
}
