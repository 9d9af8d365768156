/*
 * Carries a problem from an external validator as a checked exception: message, document system
 * ID, severity, an optional 1-based position and optional quick-fix data. One constructor takes a
 * cause and leaves the position at -1; the other takes a position and no cause, so a cause can
 * still be attached later with initCause.
 */
package ro.dalvetec.exml.validate.external.api;

import ro.dalvetec.exml.validate.external.api.quickfix.ComponentQuickFixInfo;

/**
 * A problem an external validator reports: the message, where it is, how severe it is, and what
 * a quick fix needs to know to mend it.
 */
public class ValidationException extends Exception {

  /**
   * The system ID of the document with the problem.
   */
  private final String systemID;

  /**
   * The severity.
   */
  private final ValidationSeverity severity;

  /**
   * The line, 1-based, -1 if unknown.
   */
  private int lineNumber = -1;

  /**
   * The column, 1-based, -1 if unknown.
   */
  private int columnNumber = -1;

  /**
   * What a quick fix needs to know about a missing component, <code>null</code> if none.
   */
  private ComponentQuickFixInfo componentQuickFixInfo;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param systemID The system ID of the document with the problem.
   * @param severity The severity.
   * @param cause The cause, <code>null</code> if none.
   */
  public ValidationException(String message, String systemID, ValidationSeverity severity, Throwable cause) {
    // The cause may be null; the position fields keep their -1 defaults.
    super(message, cause);
    this.systemID = systemID;
    this.severity = severity;
  }

  /**
   * Constructor.
   *
   * @param message The message.
   * @param systemID The system ID of the document with the problem.
   * @param severity The severity.
   * @param lineNumber The line, 1-based, -1 if unknown.
   * @param columnNumber The column, 1-based, -1 if unknown.
   */
  public ValidationException(String message, String systemID, ValidationSeverity severity,
      int lineNumber, int columnNumber) {
    // No cause is passed here, so initCause can set one afterwards, once; JSONValidator relies on
    // that.
    super(message);
    this.systemID = systemID;
    this.severity = severity;
    // Values are stored as given, with no check that they are 1-based or -1.
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
  }

  /**
   * @return The system ID of the document with the problem.
   */
  public String getSystemID() {
    return systemID;
  }

  /**
   * @return The severity.
   */
  public ValidationSeverity getSeverity() {
    return severity;
  }

  /**
   * @return The line, 1-based, -1 if unknown.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * @return The column, 1-based, -1 if unknown.
   */
  public int getColumnNumber() {
    return columnNumber;
  }

  /**
   * @return What a quick fix needs to know about a missing component, <code>null</code> if none.
   */
  public ComponentQuickFixInfo getComponentQuickFixInfo() {
    return componentQuickFixInfo;
  }

  /**
   * @param componentQuickFixInfo What a quick fix needs to know about a missing component.
   */
  public void setComponentQuickFixInfo(ComponentQuickFixInfo componentQuickFixInfo) {
    // Stays null unless a validator sets it; AntValidator sets it for each missing target.
    this.componentQuickFixInfo = componentQuickFixInfo;
  }
}
