/*
 * Describes one validation run: the file it checks, and the schemas set afterwards through the
 * setter.
 */
package ro.dalvetec.document;

/**
 * Describes a validation: its main file and the schemas used.
 */
public class ValidationDescription extends OperationDescription {
  /**
   * The schemas used.
   */
  private String[] schemas;

  /**
   * Constructor.
   *
   * @param mainFile The validated file.
   */
  public ValidationDescription(String mainFile) {
    // The operation kind is fixed to validation, so callers only give the main file.
    super(OPERATION_VALIDATION, mainFile);
  }

  /**
   * @return The schemas used, may be <code>null</code>.
   */
  public String[] getSchemas() {
    return schemas;
  }

  /**
   * @param schemas The schemas used.
   */
  public void setSchemas(String[] schemas) {
    this.schemas = schemas;
  }
}
