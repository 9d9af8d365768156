/*
 * Applies a list of quick fixes in order and reports one Result per fix to a reporter: info when
 * the fix is applied, warning when it declines, error when it throws. Result is an immutable
 * record of the kind of step that ran, its severity and a message.
 */
package ro.dalvetec.quickfix;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Runs quick fixes one after the other, recording what each did.
 */
public class DefaultQuickFixesExecutor {

  /**
   * What running a rule, an operation or a quick fix gave.
   */
  public static class Result {

    /**
     * What was run.
     */
    public enum ResultType {
      /** A quick fix. */
      QF_EXECUTION,
      /** A rule of a quick fix. */
      RULE_EXECUTION,
      /** An operation of a quick fix. */
      OPERATION_EXECUTION
    }

    /** What was run. */
    private final ResultType resultType;
    /** The severity: 0 info, 1 warning, 2 error. */
    private final int severity;
    /** The message. */
    private final String message;

    /**
     * Constructor.
     *
     * @param resultType What was run.
     * @param severity The severity: 0 info, 1 warning, 2 error.
     * @param message The message.
     */
    public Result(ResultType resultType, int severity, String message) {
      this.resultType = resultType;
      this.severity = severity;
      this.message = message;
    }

    /** @return What was run. */
    public ResultType getResultType() {
      return resultType;
    }

    /** @return The severity: 0 info, 1 warning, 2 error. */
    public int getSeverity() {
      return severity;
    }

    /** @return The message. */
    public String getMessage() {
      return message;
    }

    @Override
    public String toString() {
      // Writes the enum constant name before the message, for example 'QF_EXECUTION: Applied: x'.
      return resultType + ": " + message;
    }
  }

  /**
   * Runs the fixes, in order. A fix that fails or does not apply is recorded and the others still run.
   *
   * @param fixes The fixes.
   * @param reporter Records the results.
   *
   * @return The number of fixes applied.
   */
  public static int execute(List<IQuickFix> fixes, QuickFixReporter reporter) {
    int applied = 0;
    // An empty list reports nothing and returns 0.
    for (IQuickFix fix : fixes) {
      try {
        if (fix.performFix()) {
          applied++;
          reporter.addResult(new Result(Result.ResultType.QF_EXECUTION, DocumentPositionedInfo.SEVERITY_INFO,
              "Applied: " + fix.getName()));
        } else {
          reporter.addResult(new Result(Result.ResultType.QF_EXECUTION, DocumentPositionedInfo.SEVERITY_WARN,
              "Not applied: " + fix.getName()));
        }
      } catch (RuntimeException e) {
        // Only runtime exceptions are caught here, which includes the IllegalStateException that
        // QuickFixImpl throws when an operation fails. The exception is handed to the reporter
        // along with the result, and the loop goes on to the next fix.
        reporter.addFailure(e, new Result(Result.ResultType.QF_EXECUTION, DocumentPositionedInfo.SEVERITY_ERROR,
            "Failed: " + fix.getName() + ": " + e.getMessage()));
      }
    }
    return applied;
  }
}
