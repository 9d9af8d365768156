package ro.dalvetec.exml.validate.external.api;

/**
 * The severity of a problem an external validator reports.
 */
public enum ValidationSeverity {
  /** Information. */
  INFO,
  /** Warning. */
  WARNING,
  /** Error. */
  ERROR,
  /** Fatal error. */
  FATAL
}
