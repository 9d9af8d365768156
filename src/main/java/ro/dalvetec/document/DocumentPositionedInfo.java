/*
 * Holds one message tied to a place in a document: its severity, its text, the system ID and a
 * position given either as line and column or as offset and length. Every constructor ends in the
 * nine-argument one, and the fields with no constructor argument (offset, length, engine, key,
 * details, anchor, page) are filled in later through setters. Unknown positions stay at -1 and an
 * unknown length at 0. The severity constants rise from info to fatal, and
 * DocumentPositionedInfoUtil compares them with >=, so that order matters. asText and asJSON
 * render the same fields, and toString is asText.
 */
package ro.dalvetec.document;

import java.net.URL;

/**
 * A message about a place in a document: a validation problem, a search result, a
 * transformation message. It has a severity, a text, the document system ID and the position
 * (line and column, 1-based, of the start and end; or an offset and length).
 */
public class DocumentPositionedInfo {
  /**
   * Severity: information.
   */
  public static final int SEVERITY_INFO = 0;

  /**
   * Severity: warning.
   */
  public static final int SEVERITY_WARN = 1;

  /**
   * Severity: error.
   */
  public static final int SEVERITY_ERROR = 2;

  /**
   * Severity: fatal error.
   */
  public static final int SEVERITY_FATAL = 3;

  /**
   * Details attached to DITA problems.
   */
  public static class DITAAdditionalInfo {
    /**
     * The details.
     */
    private final Object details;

    /**
     * Constructor.
     *
     * @param details The details.
     */
    public DITAAdditionalInfo(Object details) {
      // The value is kept as given, of any type, and null is accepted.
      this.details = details;
    }

    /**
     * @return The details.
     */
    public Object getDetails() {
      return details;
    }
  }

  /**
   * The severity.
   */
  private int severity;

  /**
   * The message.
   */
  private String message;

  /**
   * The message in HTML form, may be <code>null</code>.
   */
  private String htmlMessage;

  /**
   * The system ID of the document.
   */
  private String systemID;

  /**
   * The start line, 1-based, -1 if unknown.
   */
  private int line = -1;

  /**
   * The start column, 1-based, -1 if unknown.
   */
  private int column = -1;

  /**
   * The end line, -1 if unknown.
   */
  private int endLine = -1;

  /**
   * The end column, -1 if unknown.
   */
  private int endColumn = -1;

  /**
   * The start offset, -1 if unknown.
   */
  private int offset = -1;

  /**
   * The length, 0 if unknown.
   */
  private int length;

  /**
   * The offset in the message of the highlighted part (a search match), -1 if none.
   */
  private int messageHighlightOffset = -1;

  /**
   * The engine that reported the message.
   */
  private String engineName;

  /**
   * The key of the error, for its documentation.
   */
  private String errorKey;

  /**
   * More information (like an URL with details).
   */
  private Object additionalInfo;

  /**
   * The detailed message (like a stack trace).
   */
  private String detailedMessage;

  /**
   * The operation that reported the message.
   */
  private OperationDescription operationDescription;

  /**
   * DITA details.
   */
  private DITAAdditionalInfo ditaAdditionalInfo;

  /**
   * The editor page in which the position must be shown, <code>null</code> for the current one.
   */
  private String imposedInitialPage;

  /**
   * A position anchor (like a JSON pointer) that outlives edits.
   */
  private Object anchor;

  /**
   * <code>true</code> if the position was reported by a parser (the lines are exact).
   */
  private boolean fromParser;

  /**
   * Constructor for a message about a document, with no text. A fragment such as
   * <code>line=3;column=5</code> gives the position, and is not part of the document.
   *
   * @param systemID The document.
   */
  public DocumentPositionedInfo(URL systemID) {
    // Delegating first gives every other field its default; the full external form, fragment
    // included, is stored here and trimmed below. A null URL leaves the system ID null and skips
    // the parsing, since ref is then null.
    this(SEVERITY_INFO, null, systemID != null ? systemID.toExternalForm() : null);
    String ref = systemID != null ? systemID.getRef() : null;
    // Only a fragment that mentions line= is read as a position; any other fragment stays part of
    // the system ID.
    if (ref != null && ref.contains("line=")) {
      // Cuts the system ID at the first '#', dropping the whole fragment; the '#' is surely there
      // because getRef returned a non-null value.
      this.systemID = this.systemID.substring(0, this.systemID.indexOf('#'));
      for (String part : ref.split("[;&,]")) {
        try {
          if (part.startsWith("line=")) {
            // Blanks around the number are trimmed; a value that is not an integer throws
            // NumberFormatException, caught below, so the line keeps -1 or the value of an earlier
            // part, and a later line= part overwrites an earlier one.
            line = Integer.parseInt(part.substring("line=".length()).trim());
          } else if (part.startsWith("column=")) {
            column = Integer.parseInt(part.substring("column=".length()).trim());
          }
        } catch (NumberFormatException e) {
          // Not a number: that part gives no position.
        }
      }
    }
  }

  /**
   * Constructor.
   *
   * @param severity The severity.
   * @param message  The message.
   */
  public DocumentPositionedInfo(int severity, String message) {
    // Leaves the system ID null and the line and column unknown (-1).
    this(severity, message, null);
  }

  /**
   * Constructor.
   *
   * @param severity The severity.
   * @param message  The message.
   * @param systemID The document.
   */
  public DocumentPositionedInfo(int severity, String message, String systemID) {
    // Line and column are set to -1, meaning unknown.
    this(severity, message, systemID, -1, -1);
  }

  /**
   * Constructor.
   *
   * @param severity The severity.
   * @param message  The message.
   * @param systemID The document.
   * @param line     The line, 1-based.
   * @param column   The column, 1-based.
   */
  public DocumentPositionedInfo(int severity, String message, String systemID, int line, int column) {
    // End line and column are unknown (-1), there is no additional info, and the position is not
    // marked as coming from a parser.
    this(severity, message, systemID, line, column, -1, -1, null, false);
  }

  /**
   * Constructor.
   *
   * @param severity       The severity.
   * @param message        The message.
   * @param systemID       The document.
   * @param line           The start line, 1-based.
   * @param column         The start column, 1-based.
   * @param endLine        The end line, -1 if unknown.
   * @param endColumn      The end column, -1 if unknown.
   * @param additionalInfo More information, may be <code>null</code>.
   * @param fromParser     <code>true</code> if the position was reported by a parser.
   */
  public DocumentPositionedInfo(int severity, String message, String systemID, int line, int column,
      int endLine, int endColumn, Object additionalInfo, boolean fromParser) {
    // Every constructor ends here; offset keeps -1, length keeps 0 and the other optional fields
    // keep null, because only these nine fields are assigned.
    this.severity = severity;
    this.message = message;
    this.systemID = systemID;
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
    this.additionalInfo = additionalInfo;
    this.fromParser = fromParser;
  }

  /**
   * @return The severity.
   */
  public int getSeverity() {
    return severity;
  }

  /**
   * @param severity The severity.
   */
  public void setSeverity(int severity) {
    // No range check: a value outside 0 to 3 is stored and later shown with an empty severity
    // name.
    this.severity = severity;
  }

  /**
   * @return The severity name.
   */
  public String getSeverityAsString() {
    // Maps the four constants to names; any other value gives an empty string, which asText then
    // prints with nothing before the colon.
    switch (severity) {
      case SEVERITY_INFO:
        return "Info";
      case SEVERITY_WARN:
        return "Warning";
      case SEVERITY_ERROR:
        return "Error";
      case SEVERITY_FATAL:
        return "Fatal";
      default:
        return "";
    }
  }

  /**
   * @return The message.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param message The message.
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * @return The message in HTML, <code>null</code> if it has none.
   */
  public String getHTMLMessage() {
    return htmlMessage;
  }

  /**
   * @param htmlMessage The message in HTML.
   */
  public void setHTMLMessage(String htmlMessage) {
    this.htmlMessage = htmlMessage;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemID() {
    return systemID;
  }

  /**
   * @param systemID The system ID of the document.
   */
  public void setSystemID(String systemID) {
    this.systemID = systemID;
  }

  /**
   * @return The start line.
   */
  public int getLine() {
    return line;
  }

  /**
   * @param line The start line.
   */
  public void setLine(int line) {
    this.line = line;
  }

  /**
   * @return The start column.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @param column The start column.
   */
  public void setColumn(int column) {
    this.column = column;
  }

  /**
   * @return The end line.
   */
  public int getEndLine() {
    return endLine;
  }

  /**
   * @param endLine The end line.
   */
  public void setEndLine(int endLine) {
    this.endLine = endLine;
  }

  /**
   * @return The end column.
   */
  public int getEndColumn() {
    return endColumn;
  }

  /**
   * @param endColumn The end column.
   */
  public void setEndColumn(int endColumn) {
    this.endColumn = endColumn;
  }

  /**
   * @return The start offset, -1 if unknown.
   */
  public int getOffset() {
    return offset;
  }

  /**
   * @param offset The start offset.
   */
  public void setOffset(int offset) {
    // Offset and length are kept apart from line and column; neither pair is computed from the
    // other here.
    this.offset = offset;
  }

  /**
   * @return The length.
   */
  public int getLength() {
    return length;
  }

  /**
   * @param length The length.
   */
  public void setLength(int length) {
    this.length = length;
  }

  /**
   * @return The offset in the message of its highlighted part, -1 if none.
   */
  public int getMessageHighlightOffset() {
    return messageHighlightOffset;
  }

  /**
   * @param messageHighlightOffset The offset in the message of its highlighted part.
   */
  public void setMessageHighlightOffset(int messageHighlightOffset) {
    this.messageHighlightOffset = messageHighlightOffset;
  }

  /**
   * @return The engine name.
   */
  public String getEngineName() {
    return engineName;
  }

  /**
   * @param engineName The engine name.
   */
  public void setEngineName(String engineName) {
    this.engineName = engineName;
  }

  /**
   * @return The error key.
   */
  public String getErrorKey() {
    return errorKey;
  }

  /**
   * @param errorKey The error key.
   */
  public void setErrorKey(String errorKey) {
    this.errorKey = errorKey;
  }

  /**
   * @return More information, may be <code>null</code>.
   */
  public Object getAdditionalInfo() {
    return additionalInfo;
  }

  /**
   * @param additionalInfo More information.
   */
  public void setAdditionalInfo(Object additionalInfo) {
    this.additionalInfo = additionalInfo;
  }

  /**
   * @return The detailed message (like a stack trace), may be <code>null</code>.
   */
  public String getDetailedMessage() {
    return detailedMessage;
  }

  /**
   * @param detailedMessage The detailed message.
   */
  public void setDetailedMessage(String detailedMessage) {
    this.detailedMessage = detailedMessage;
  }

  /**
   * Same as {@link #setDetailedMessage(String)}.
   *
   * @param detailedMessage The detailed message (like a stack trace).
   */
  public void setDetailedExceptionInfo(String detailedMessage) {
    // A second name for the same field: getDetailedMessage afterwards returns what was given here.
    setDetailedMessage(detailedMessage);
  }

  /**
   * @return The operation that reported the message.
   */
  public OperationDescription getOperationDescription() {
    return operationDescription;
  }

  /**
   * @param operationDescription The operation that reported the message.
   */
  public void setOperationDescription(OperationDescription operationDescription) {
    this.operationDescription = operationDescription;
  }

  /**
   * The editor of the Eclipse plugin the problem was found in, may be <code>null</code>.
   */
  private Object ecAdditionalInfo;

  /**
   * @return The editor of the Eclipse plugin the problem was found in, may be <code>null</code>.
   */
  public Object getECAdditionalInfo() {
    return ecAdditionalInfo;
  }

  /**
   * @param ecAdditionalInfo The editor of the Eclipse plugin the problem was found in.
   */
  public void setECAdditionalInfo(Object ecAdditionalInfo) {
    this.ecAdditionalInfo = ecAdditionalInfo;
  }

  /**
   * @return The DITA details, may be <code>null</code>.
   */
  public DITAAdditionalInfo getDITAAdditionalInfo() {
    return ditaAdditionalInfo;
  }

  /**
   * @param ditaAdditionalInfo The DITA details.
   */
  public void setDITAAdditionalInfo(DITAAdditionalInfo ditaAdditionalInfo) {
    this.ditaAdditionalInfo = ditaAdditionalInfo;
  }

  /**
   * @return The editor page to show the position in, <code>null</code> for the current one.
   */
  public String getImposedInitialPage() {
    return imposedInitialPage;
  }

  /**
   * @param imposedInitialPage The editor page to show the position in.
   */
  public void setImposedInitialPage(String imposedInitialPage) {
    this.imposedInitialPage = imposedInitialPage;
  }

  /**
   * @return The position anchor, may be <code>null</code>.
   */
  public Object getAnchor() {
    return anchor;
  }

  /**
   * @param anchor The position anchor.
   */
  public void setAnchor(Object anchor) {
    this.anchor = anchor;
  }

  /**
   * @return <code>true</code> if the position was reported by a parser.
   */
  public boolean isFromParser() {
    return fromParser;
  }

  /**
   * @return The message as text: severity, message, location.
   */
  public String asText() {
    StringBuilder sb = new StringBuilder();
    sb.append(getSeverityAsString());
    if (engineName != null) {
      sb.append(" [").append(engineName).append(']');
    }
    // A null message prints as nothing after the colon, not as the word null.
    sb.append(": ").append(message != null ? message : "");
    if (systemID != null) {
      sb.append("\n  System ID: ").append(systemID);
    }
    // The location is shown only for a positive start line, so a message placed only by offset and
    // length prints none; an unknown column prints as 0, and the range is added only when the end
    // line is positive too.
    if (line > 0) {
      sb.append("\n  Location: ").append(line).append(':').append(column > 0 ? column : 0);
      if (endLine > 0) {
        sb.append(" - ").append(endLine).append(':').append(endColumn > 0 ? endColumn : 0);
      }
    }
    return sb.toString();
  }

  /**
   * @return The message as a JSON object text.
   */
  public String asJSON() {
    // Writes a fixed key order: severity, message, systemID, line, column, endLine, endColumn,
    // then engine only when it is set; numbers go out as they are, so unknown positions appear as
    // -1, and a null message or system ID becomes JSON null.
    StringBuilder sb = new StringBuilder("{");
    appendJSON(sb, "severity", getSeverityAsString()).append(',');
    appendJSON(sb, "message", message).append(',');
    appendJSON(sb, "systemID", systemID).append(',');
    sb.append("\"line\":").append(line).append(',');
    sb.append("\"column\":").append(column).append(',');
    sb.append("\"endLine\":").append(endLine).append(',');
    sb.append("\"endColumn\":").append(endColumn);
    // The comma comes before the engine property, so no trailing comma is left when the engine is
    // absent.
    if (engineName != null) {
      sb.append(',');
      appendJSON(sb, "engine", engineName);
    }
    return sb.append('}').toString();
  }

  /**
   * Appends a JSON string property.
   */
  private static StringBuilder appendJSON(StringBuilder sb, String name, String value) {
    // The name is written without escaping, so it must hold no quotes or backslashes; every name
    // passed here is a fixed literal.
    sb.append('"').append(name).append("\":");
    // A null value is written as the bare literal null, with no quotes.
    if (value == null) {
      return sb.append("null");
    }
    sb.append('"');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    // Returns the builder so asJSON can chain the next comma onto it.
    return sb.append('"');
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Logging a problem therefore shows the several-line text form with severity, system ID and
    // location.
    return asText();
  }
}
