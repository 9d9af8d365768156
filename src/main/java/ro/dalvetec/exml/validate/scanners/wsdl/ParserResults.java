/*
 * Collects the top-level problems in the order they are added and returns them as an array.
 */
package ro.dalvetec.exml.validate.scanners.wsdl;

import java.util.ArrayList;
import java.util.List;

/**
 * What the WSDL parser found.
 */
public class ParserResults {

  /** The top-level problems. */
  private final List<ResultNode> results = new ArrayList<ResultNode>();

  /** @param node A top-level problem. */
  public void add(ResultNode node) {
    results.add(node);
  }

  /** @return The top-level problems. */
  public ResultNode[] getResults() {
    // Copies into a new array on every call, so changing the array leaves this list as it is.
    return results.toArray(new ResultNode[0]);
  }
}
