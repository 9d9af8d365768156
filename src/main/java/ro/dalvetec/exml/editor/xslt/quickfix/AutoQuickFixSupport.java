/*
 * Pairs each problem shown for one stylesheet with the error reported for it, so a quick-fix step
 * can list the problems and look up the error behind each one. Problems are added as they arrive.
 * The map keeps them in insertion order, and getProblems returns that order as a snapshot.
 */
package ro.dalvetec.exml.editor.xslt.quickfix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.quickfix.ReportedSaxonError;

/**
 * Collects the errors reported while a stylesheet compiles, with the problems shown for them, so
 * that quick fixes can be proposed for each problem.
 */
public class AutoQuickFixSupport {

  private final String stylesheetName;
  /**
   * Insertion-ordered so getProblems lists problems in reporting order. Adding a problem equal to
   * one already held replaces its error but keeps its original place.
   */
  private final Map<DocumentPositionedInfo, ReportedSaxonError> problems = new LinkedHashMap<>();

  /**
   * @param stylesheetName The stylesheet the errors are reported for.
   */
  public AutoQuickFixSupport(String stylesheetName) {
    this.stylesheetName = stylesheetName;
  }

  /**
   * @return The stylesheet the errors are reported for.
   */
  public String getStylesheetName() {
    return stylesheetName;
  }

  /**
   * @param problem The problem shown.
   * @param error The error Saxon reported for it.
   */
  public void addProblem(DocumentPositionedInfo problem, ReportedSaxonError error) {
    problems.put(problem, error);
  }

  /**
   * @param problem A problem shown.
   *
   * @return The error Saxon reported for it, or <code>null</code>.
   */
  public ReportedSaxonError getError(DocumentPositionedInfo problem) {
    return problems.get(problem);
  }

  /**
   * @return The problems, in the order they were reported.
   */
  public List<DocumentPositionedInfo> getProblems() {
    // The keys are copied, so later addProblem calls do not change a list already handed out, and
    // the wrapper stops callers from changing it.
    return Collections.unmodifiableList(new ArrayList<>(problems.keySet()));
  }
}
