package ro.dalvetec.exml.zip;

import java.io.IOException;

/**
 * An archive operation failed; the errors of the archive library are wrapped in it, and
 * {@link ArchiveException} is the kind the user is shown.
 */
public class ArchiveException2 extends IOException {

  /**
   * Constructor.
   *
   * @param message The message.
   */
  public ArchiveException2(String message) {
    super(message);
  }

  /**
   * Constructor.
   *
   * @param message The message.
   * @param cause The cause.
   */
  public ArchiveException2(String message, Exception cause) {
    super(message, cause);
  }
}
