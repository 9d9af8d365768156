/*
 * Converts a ValidationException from an external validator into a DocumentPositionedInfo with the
 * same message, system ID, line and column, mapping its severity onto the DocumentPositionedInfo
 * severity constants.
 */
package ro.dalvetec.exml.validate.scanners;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.external.api.ValidationException;

/**
 * Turns the problems of the external validators into positioned infos.
 */
public class ValidationInfoFactory {

  /**
   * Private constructor.
   */
  private ValidationInfoFactory() {
  }

  /**
   * @param e A problem: severity INFO is 0, WARNING 1, ERROR 2, FATAL 3.
   *
   * @return The positioned info.
   */
  public static DocumentPositionedInfo create(ValidationException e) {
    int severity = DocumentPositionedInfo.SEVERITY_ERROR;
    // A null severity, and any constant other than INFO, WARNING and FATAL, including ERROR, ends
    // up as SEVERITY_ERROR.
    if (e.getSeverity() != null) {
      switch (e.getSeverity()) {
        case INFO:
          severity = DocumentPositionedInfo.SEVERITY_INFO;
          break;
        case WARNING:
          severity = DocumentPositionedInfo.SEVERITY_WARN;
          break;
        case FATAL:
          severity = DocumentPositionedInfo.SEVERITY_FATAL;
          break;
        default:
          severity = DocumentPositionedInfo.SEVERITY_ERROR;
          break;
      }
    }
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(severity, e.getMessage(), e.getSystemID(),
        e.getLineNumber(), e.getColumnNumber());
    // When the exception has a cause, a detailed message computed from that cause is attached to
    // the info.
    if (e.getCause() != null) {
      DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(e.getCause(), dpi);
    }
    return dpi;
  }
}
