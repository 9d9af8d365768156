package ro.dalvetec.find.support;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.FindResultsSource;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.find.CallbackException;
import ro.dalvetec.find.FindException;
import ro.dalvetec.find.ReplaceMatch;

/**
 * Shows what a find in a document found: the matches, the messages and problems, and the
 * replacements.
 */
public interface FindResultsDisplay {

  /**
   * @param type The type of the results.
   * @param dpis The matches.
   * @param source Where the matches come from.
   */
  void updateFindResults(String type, List<? extends DocumentPositionedInfo> dpis, FindResultsSource source);

  /**
   * @param message A message of the find.
   */
  void showErrorMessage(String message);

  /**
   * @param message The title of the problem.
   * @param dpi The problem.
   * @param type The category of the problem.
   * @param caretAtFirstLine <code>true</code> to put the caret at the first line.
   * @param initError <code>true</code> for an error of the start of the find.
   */
  void addProblemResult(String message, DocumentPositionedInfo dpi, ProblemCategory type, boolean caretAtFirstLine,
      boolean initError);

  /**
   * @param exception A callback stopped the find.
   */
  void onCallbackException(CallbackException exception);

  /**
   * @param findException The find failed.
   */
  void onFindException(FindException findException);

  /**
   * @param replaceMatch A replacement that was not written.
   */
  void onReplaceMatch(ReplaceMatch replaceMatch);
}
