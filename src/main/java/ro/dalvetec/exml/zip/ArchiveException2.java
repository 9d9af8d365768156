package ro.dalvetec.exml.zip;

/**
 * An archive operation failed inside the archive library.
 */
public class ArchiveException2 extends ArchiveException {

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
