package ro.dalvetec.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.TranslatorProvider;
import ro.dalvetec.quickfix.DefaultQuickFixesExecutor.Result;

/**
 * Keeps track of the applied and failed rules/operations/quick fixes.
 *
 */
public class QuickFixReporter {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(QuickFixReporter.class.getName());
  /**
   * The string localization handler.
   */
  protected static final Translator messages;

  static {
    // Resolved once, when the class loads, and shared by all reporters.
    messages = TranslatorProvider.getTranslator();
  }

  /**
   * System id (this identifies the document that will be changed). 
   * The id of the document which will be the target for the changes recorded 
   * here. 
   */
  private String systemId;

  /**
   * Contains all the recorded results (applied or failed rules/operations/quick
   * fixes) according to this repair session.
   */
  private List<Result> results;

  /**
   * Constructor;
   *
   * @param systemId System ID (the ID of the document that will be changed).
   */
  public QuickFixReporter(String systemId) {
    this.systemId = systemId;
    // Successes and failures share this list, in the order they are recorded.
    this.results = new ArrayList<DefaultQuickFixesExecutor.Result>();
  }

  /**
   * Records a successful rule/operation/quick fix application.
   *
   * @param result Result description.
   */
  public void addResult(Result result) {
    logger.debug(result);
    results.add(result);
  }

  /**
   * Records a failure.
   *
   * @param ex the cause of the failure.
   * @param result the description of the failure
   */
  public void addFailure(Exception ex, Result result) {
    logger.debug(result.getMessage(), ex);
    results.add(result);
  }

  /**
   * Returns the results for the applied QF-s, rules and operations.
   *
   * @return the results for the applied QF-s, rules and operations.
   */
  public List<Result> getResults() {
    // Returns the live list, so changes made by the caller affect later reporting.
    return results;
  }

  /**
   * Reports a specified result
   *
   * @param result The result to report.
   */
  public void reportResult(Result result) {
    Application.getInstance().addProblemResult(
        messages.getString("Quick_fix"),
        new DocumentPositionedInfo(result.getSeverity(), result.getMessage(), systemId, -1, -1),
        ProblemCategory.GENERIC,
        false,
        false);
  }

  /**
   * Reports the rule/operation/quick fix execution results.
   */
  public void reportExecutionResults() {
    // Only QF_EXECUTION results reach the problem view. Other results stay available only through
    // getResults.
    for (Result result : results) {
      if (result.getResultType() == Result.ResultType.QF_EXECUTION) {
        reportResult(result);
      }
    }
  }
}
