package ro.dalvetec.exml;

/**
 * The messages shown in the status bar of the main frame.
 */
public class StatusMessages {

  /**
   * The kind of a status message, which decides its icon.
   */
  public enum MessageType {
    /** The operation succeeded. */
    SUCCESSFUL,
    /** The operation succeeded, with warnings. */
    SUCCESSFUL_WITH_WARNINGS,
    /** The operation failed. */
    FAILED
  }
}
