/*
 * Builds one DocumentPositionedInfo per problem from the message, the document and the current
 * scan location, and sets the optional parts only when they are given.
 */
package ro.dalvetec.ecss.dita.map.checker;

import java.util.Stack;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.ScanLocationDelegate;

/**
 * Builds the problems reported by the DITA map checks, placed at the current scan location.
 */
public final class ReportFactory {

  private ReportFactory() {
  }

  /**
   * @param severity The severity, one of the DocumentPositionedInfo SEVERITY_ constants.
   * @param message The message.
   * @param engine The name of the check, may be null.
   * @param additionalInfo More information, may be null.
   * @param anchor Where the problem is, may be null.
   * @param parents The topics and maps the element is in, may be null.
   * @param location The scan location, may be null.
   * @param systemID The document.
   * @param type The kind of problem (e.g. "DITA_SPECS", "CND").
   * @param messageKey The key of the message.
   * @return The problem.
   */
  public static DocumentPositionedInfo create(int severity, String message, String engine,
      Object additionalInfo, Object anchor, Stack<String> parents, ScanLocationDelegate location,
      String systemID, String type, String messageKey) {
    // Without a scan location, both the line and the column are -1.
    int line = location != null ? location.getLineNumber() : -1;
    int column = location != null ? location.getColumnNumber() : -1;
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(severity, message, systemID, line, column);
    // When no engine name is given, the problem type becomes the engine name, for example "CND".
    dpi.setEngineName(engine != null ? engine : type);
    dpi.setErrorKey(messageKey);
    if (additionalInfo != null) {
      dpi.setAdditionalInfo(additionalInfo);
    }
    if (anchor != null) {
      dpi.setAnchor(anchor);
    }
    if (parents != null && !parents.isEmpty()) {
      // The detailed message adds the enclosing topics and maps in stack order from bottom to top:
      // parents pushed as "map" then "topic" give the message followed by a new line and "In: map
      // > topic".
      dpi.setDetailedMessage(message + "\nIn: " + String.join(" > ", parents));
    }
    return dpi;
  }
}
