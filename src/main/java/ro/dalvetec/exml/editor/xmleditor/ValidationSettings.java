/*
 * Immutable holder of the problem count at which a document's validation stops, with 0 meaning no
 * limit.
 */
package ro.dalvetec.exml.editor.xmleditor;

/**
 * How a validation runs: the number of problems after which a document's validation stops.
 */
public class ValidationSettings {

  /**
   * The number of problems after which the validation of a document stops, 0 for no limit.
   */
  private final int errorLimit;

  /**
   * Constructor.
   *
   * @param errorLimit The number of problems after which the validation of a document stops, 0 for
   * no limit.
   */
  public ValidationSettings(int errorLimit) {
    // The value is stored without checks; a negative number is passed on as given.
    this.errorLimit = errorLimit;
  }

  /**
   * @return The number of problems after which the validation of a document stops, 0 for no limit.
   */
  public int getErrorLimit() {
    return errorLimit;
  }
}
