/*
 * Defines the receiver of search results. The engine calls the on... methods, and each one by
 * default hands its argument to documentStarted, documentFinished, matchFound, positionFound or
 * replaceFound, so a callback overrides whichever set suits it. Every method defaults to doing
 * nothing. A CallbackException thrown from any method that declares it stops the search, and
 * onCheckCancel is the hook the engine polls to let a callback cancel between files and lines.
 */
package ro.dalvetec.find;

import java.net.URL;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives what a search finds. The engine reports with the <code>on...</code> calls, which hand
 * on to the document and match calls; a callback implements either set. Throwing a
 * {@link CallbackException} stops the search.
 */
public interface SearchCallback {

  /**
   * @param documentURL A document the search starts on.
   */
  default void documentStarted(URL documentURL) {
  }

  /**
   * @param documentURL A document the search ended on.
   */
  default void documentFinished(URL documentURL) {
  }

  /**
   * @param hit A match.
   * @throws CallbackException To stop the search.
   */
  default void matchFound(SearchHit hit) throws CallbackException {
  }

  /**
   * @param info A problem of the search, or a position to report.
   * @throws CallbackException To stop the search.
   */
  default void positionFound(DocumentPositionedInfo info) throws CallbackException {
  }

  /**
   * @param replaceMatch A replacement that was not written (read-only run).
   * @throws CallbackException To stop the search.
   */
  default void replaceFound(ReplaceMatch replaceMatch) throws CallbackException {
  }

  /**
   * The search ended.
   *
   * @throws CallbackException To report a failure.
   */
  default void searchFinished() throws CallbackException {
  }

  /**
   * @param fileURL A file the search starts on.
   */
  default void onFileStart(URL fileURL) {
    // A callback that overrides only documentStarted still sees file starts, because this default
    // forwards to it; overriding onFileStart instead means documentStarted is never reached.
    documentStarted(fileURL);
  }

  /**
   * @param fileURL A file the search ended on.
   */
  default void onFileEnd(URL fileURL) {
    // Same forwarding as onFileStart: overriding onFileEnd replaces the call to documentFinished.
    documentFinished(fileURL);
  }

  /**
   * @param searchHit A match.
   * @throws CallbackException To stop the search.
   */
  default void onHit(SearchHit searchHit) throws CallbackException {
    // Exceptions from matchFound propagate unchanged, so a CallbackException raised there stops
    // the search as if onHit had thrown it.
    matchFound(searchHit);
  }

  /**
   * @param problem A problem of the search.
   * @throws CallbackException To stop the search.
   */
  default void onProblem(DocumentPositionedInfo problem) throws CallbackException {
    // Problems arrive through positionFound, the same method that reports plain positions, so an
    // implementation of positionFound receives both.
    positionFound(problem);
  }

  /**
   * @param replaceMatch A replacement that was not written.
   * @throws CallbackException To stop the search.
   */
  default void onReplaceMatch(ReplaceMatch replaceMatch) throws CallbackException {
    // Forwards to replaceFound; a callback that overrides neither method ignores replacements that
    // were not written.
    replaceFound(replaceMatch);
  }

  /**
   * Polled by the search between files and lines.
   *
   * @throws CallbackException To stop the search.
   */
  default void onCheckCancel() throws CallbackException {
  }
}
