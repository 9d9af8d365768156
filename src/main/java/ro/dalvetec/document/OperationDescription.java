/*
 * Records which kind of operation produced a message and its main file, both fixed at
 * construction, plus the scenario and document type names, which are set later through setters and
 * may stay null; DocumentPositionedInfo holds one of these to tell where a problem came from.
 */
package ro.dalvetec.document;

/**
 * Describes the operation (validation, transformation...) that reported a problem.
 */
public class OperationDescription {
  /**
   * Operation type: validation.
   */
  public static final int OPERATION_VALIDATION = 1;

  /**
   * Operation type: transformation.
   */
  public static final int OPERATION_TRANSFORMATION = 2;

  /**
   * The operation type.
   */
  private final int operationType;

  /**
   * The main file of the operation.
   */
  private final String mainFile;

  /**
   * The scenario that ran the operation.
   */
  private String scenarioName;

  /**
   * The document type of the scenario.
   */
  private String docTypeName;

  /**
   * Constructor.
   *
   * @param operationType The operation type.
   * @param mainFile      The main file of the operation.
   */
  public OperationDescription(int operationType, String mainFile) {
    // The type is stored unchecked, so any int is accepted, not only the two constants; a null
    // main file is kept as well.
    this.operationType = operationType;
    this.mainFile = mainFile;
  }

  /**
   * @return The operation type.
   */
  public int getOperationType() {
    return operationType;
  }

  /**
   * @return The main file of the operation.
   */
  public String getMainFile() {
    return mainFile;
  }

  /**
   * @return The scenario name.
   */
  public String getScenarioName() {
    return scenarioName;
  }

  /**
   * @param scenarioName The scenario name.
   */
  public void setScenarioName(String scenarioName) {
    // Scenario and document type stay mutable, so the same description can be completed after it
    // is attached to messages.
    this.scenarioName = scenarioName;
  }

  /**
   * @return The document type name of the scenario.
   */
  public String getDocTypeName() {
    return docTypeName;
  }

  /**
   * @param docTypeName The document type name of the scenario.
   */
  public void setDocTypeName(String docTypeName) {
    this.docTypeName = docTypeName;
  }
}
