package ro.dalvetec.exml.validate;

import java.util.function.Supplier;

import ro.dalvetec.basic.execution.ExecutionStopper;
import ro.dalvetec.exml.editor.validate.ValidationTask;

/**
 * Adapts a validation task's stop request to the ExecutionStopper contract. The task is read anew
 * on each check.
 */
public class ValidationExecutionStopper implements ExecutionStopper {
  
  /**
   * A supplier for the validator being run.
   */
  private final Supplier<ValidationTask> validatorSupplier;
  
  /**
   * Constructor.
   *
   * @param validatorSupplier Supplies the validator being run. It may supply {@code null}.
   */
  public ValidationExecutionStopper(Supplier<ValidationTask> validatorSupplier) {
    this.validatorSupplier = validatorSupplier;
  }

  @Override
  public boolean mustStop() {
    // A null supplier, or a supplier that returns null, means execution never stops.
    ValidationTask validator = validatorSupplier != null ? validatorSupplier.get() : null;
    return validator != null && validator.checkRequestToStop();
  }
  
  @Override
  public void stop() {
    // Nothing to clean up.
  }
}
