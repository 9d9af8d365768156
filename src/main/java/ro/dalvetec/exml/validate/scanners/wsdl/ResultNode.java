/*
 * Holds one problem as a severity, a message, the system ID and a position, plus an optional list
 * of follow-on problems. Together these nodes form a tree under the top-level entries of
 * ParserResults. Every field but the child list is fixed at construction.
 */
package ro.dalvetec.exml.validate.scanners.wsdl;

import java.util.ArrayList;
import java.util.List;

/**
 * A problem the WSDL parser found, with the problems that follow from it.
 */
public class ResultNode {

  /** The severity: 1 warning, 2 error. */
  private final int severity;
  /** The message. */
  private final String message;
  /** The system ID of the document with the problem. */
  private final String systemId;
  /** The line, 1-based. */
  private final int line;
  /** The column, 1-based. */
  private final int column;
  /** The problems that follow from this one. */
  private List<ResultNode> children;

  /**
   * Constructor.
   *
   * @param severity The severity: 1 warning, 2 error.
   * @param message The message.
   * @param systemId The system ID of the document with the problem.
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   */
  public ResultNode(int severity, String message, String systemId, int line, int column) {
    this.severity = severity;
    this.message = message;
    this.systemId = systemId;
    // SchemaParser passes 0 for line and column when it knows no position.
    this.line = line;
    this.column = column;
  }

  /** @param child A problem that follows from this one. */
  public void addChild(ResultNode child) {
    // The list is created only on the first child, so a node that never gets a child keeps
    // children as null.
    if (children == null) {
      children = new ArrayList<ResultNode>();
    }
    children.add(child);
  }

  /** @return The severity. */
  public int getSeverity() {
    return severity;
  }

  /** @return The message. */
  public String getMessage() {
    return message;
  }

  /** @return The system ID of the document with the problem. */
  public String getSystemId() {
    return systemId;
  }

  /** @return The line, 1-based. */
  public int getLine() {
    return line;
  }

  /** @return The column, 1-based. */
  public int getColumn() {
    return column;
  }

  /** @return The problems that follow from this one, <code>null</code> if none. */
  public List<ResultNode> getChildren() {
    // Returns the stored list itself, not a copy, so adding to it changes this node; null means
    // addChild was never called.
    return children;
  }
}
