/*
 * Checked exception carrying only a message, used to stop an expansion that was abandoned.
 */
package ro.dalvetec.util.editorvars.expander;

/**
 * The expansion was abandoned, for example because the user cancelled a question asked by an
 * <code>${ask(...)}</code> variable.
 */
public class OperationCancelledException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The reason.
   */
  public OperationCancelledException(String message) {
    super(message);
  }
}
