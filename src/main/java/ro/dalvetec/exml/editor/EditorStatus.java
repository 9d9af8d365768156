/*
 * Holds an immutable snapshot of a status-bar state: message, finished flag, severity, optional
 * source object, whether details exist, and an optional HTML form of the message. The constructors
 * chain down to the six-argument one, each shorter form defaulting the missing values to
 * unfinished, severity 0, no source, no details and no HTML. The only field that can change after
 * construction is the ignored-problems flag, which is set separately.
 */
package ro.dalvetec.exml.editor;

/**
 * The status an editor shows in its status bar: a message, whether the operation it reports is
 * finished, its severity and, for validation, where the details come from.
 */
public class EditorStatus {

  /**
   * The message, <code>null</code> for none.
   */
  private final String description;

  /**
   * <code>true</code> if the reported operation is finished.
   */
  private final boolean finished;

  /**
   * The severity: 0 success or information, 1 warning, 2 error.
   */
  private final int severity;

  /**
   * The source of the status (the validation that can be run again, the transformation type),
   * <code>null</code> if none.
   */
  private final Object source;

  /**
   * <code>true</code> if the details of the status can be shown.
   */
  private final boolean detailsAvailable;

  /**
   * The message as HTML, <code>null</code> to use the plain message.
   */
  private final String htmlDescription;

  /**
   * <code>true</code> if some problems were ignored by filters.
   */
  private boolean hasIgnoredProblems;

  /**
   * An empty status.
   */
  public EditorStatus() {
    // Gives a null message, unfinished, severity 0. This is the same state as the one-argument
    // constructor with null.
    this(null);
  }

  /**
   * A status for an operation in progress.
   *
   * @param description The message.
   */
  public EditorStatus(String description) {
    // An in-progress status: finished is false and severity is 0, so a plain message never reports
    // a warning or error by itself.
    this(description, false, 0);
  }

  /**
   * Constructor.
   *
   * @param description The message.
   * @param finished <code>true</code> if the operation is finished.
   * @param severity 0 success or information, 1 warning, 2 error.
   */
  public EditorStatus(String description, boolean finished, int severity) {
    // Leaves the source null, details unavailable and the HTML message null, so getHtmlDescription
    // falls back to the plain message.
    this(description, finished, severity, null, false, null);
  }

  /**
   * Constructor.
   *
   * @param description The message.
   * @param finished <code>true</code> if the operation is finished.
   * @param severity 0 success or information, 1 warning, 2 error.
   * @param source The source of the status, for example the transformation type.
   */
  public EditorStatus(String description, boolean finished, int severity, Object source) {
    this(description, finished, severity, source, false, null);
  }

  /**
   * Constructor.
   *
   * @param description The message.
   * @param finished <code>true</code> if the operation is finished.
   * @param severity 0 success or information, 1 warning, 2 error.
   * @param source The validation that can be run again, <code>null</code> if none.
   * @param detailsAvailable <code>true</code> if the details can be shown.
   */
  public EditorStatus(String description, boolean finished, int severity, Object source, boolean detailsAvailable) {
    // A null HTML message here also means getHtmlDescription returns the plain description.
    this(description, finished, severity, source, detailsAvailable, null);
  }

  /**
   * Constructor.
   *
   * @param description The message.
   * @param finished <code>true</code> if the operation is finished.
   * @param severity 0 success or information, 1 warning, 2 error.
   * @param source The validation that can be run again, <code>null</code> if none.
   * @param detailsAvailable <code>true</code> if the details can be shown.
   * @param htmlDescription The message as HTML, <code>null</code> to use the plain message.
   */
  public EditorStatus(String description, boolean finished, int severity, Object source,
      boolean detailsAvailable, String htmlDescription) {
    this.description = description;
    this.finished = finished;
    this.severity = severity;
    this.source = source;
    this.detailsAvailable = detailsAvailable;
    this.htmlDescription = htmlDescription;
  }

  /**
   * @return The message, <code>null</code> for none.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return The message as HTML, or the plain message.
   */
  public String getHtmlDescription() {
    // Falls back to the plain text when no HTML was given. For example, a status built with
    // ("Done", true, 0) returns "Done" here, while one given "<b>Done</b>" as its HTML returns
    // that instead. The result is null only when both are null.
    return htmlDescription != null ? htmlDescription : description;
  }

  /**
   * @return <code>true</code> if the operation is finished.
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * @return 0 success or information, 1 warning, 2 error.
   */
  public int getSeverity() {
    return severity;
  }

  /**
   * @return The source of the status, <code>null</code> if none.
   */
  public Object getSource() {
    return source;
  }

  /**
   * @return <code>true</code> if the details can be shown.
   */
  public boolean isDetailsAvailable() {
    return detailsAvailable;
  }

  /**
   * @return <code>true</code> if some problems were ignored by filters.
   */
  public boolean hasIgnoredProblems() {
    return hasIgnoredProblems;
  }

  /**
   * @param hasIgnoredProblems <code>true</code> if some problems were ignored by filters.
   */
  public void setHasIgnoredProblems(boolean hasIgnoredProblems) {
    // Mutable, unlike every other field, so a status can be marked after it is built. Nothing here
    // synchronizes this write with reads from other threads.
    this.hasIgnoredProblems = hasIgnoredProblems;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Returns the raw description, which is null for a status built with no message.
    return description;
  }
}
