/*
 * Runs a search over the active document through a shared SearchableText and reports the outcome
 * to a SearchCallback. countMatches installs a temporary FindResultsDisplay on the shared object,
 * runs one action, then removes the display in a finally block. When hits is true, the display
 * forwards each found position as a SearchHit and the method returns the size of the reported
 * list. Otherwise a replace action runs and the count is summed from SearchContext.onCount.
 * Exceptions raised inside the display callbacks are stored and rethrown only after the action
 * returns.
 */
package ro.dalvetec.find;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.FindResultsSource;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.find.support.FindResultsDisplay;

/**
 * A {@link FindReplaceExecutor} capable of finding in the active document.
 * 
 * 
 */
public class DocumentFinder implements FindReplaceExecutor{

	/**
	 * The shared object.
	 */
	private final SearchableText finder;

	/**
	 * Ctor.
	 * 
	 * @param finder The shared implementation.
	 */
	public DocumentFinder(SearchableText finder) {
		// The same SearchableText is kept for the life of this object, and every countMatches call
		// replaces and then clears its display, so calls running at the same time on one instance
		// would share that display.
		this.finder = finder;
	}
	
	@Override
	public int countMatches(
		final SearchSource currentSource,
		final SearchCallback callback,
		boolean hits,
		final boolean replace,
		final String expression,
		final String replacement,
		final String folderFileWildcard,
		final FindOptions options,
		boolean matchesStored,
		final String xpathExpr)
	throws CallbackException,IOException, BadLocationException, FindException {
		
		try {
			if (hits) {
				// One-element arrays let the anonymous display write results and exceptions that
				// this method reads after executeAction, because captured locals must be
				// effectively final.
				final int[] number = new int[1];
				final CallbackException[] callbackEx = new CallbackException[1];
				final FindException[] findEx = new FindException[1];
				
				finder.setFindDisplay(new FindResultsDisplay() {

					@Override
					public void updateFindResults(
							String type,
							List<? extends DocumentPositionedInfo> dpis,
							FindResultsSource source) {
						try {
							if (dpis != null) {
								for(int i= 0; i < dpis.size(); i++){
									if (callback!=null){
										callback.onHit(new SearchHit(dpis.get(i)));
									}
								}

								// The count is set, not added, so a later updateFindResults call
								// replaces it; a list of 4 positions yields 4.
								number[0] = dpis.size();
							}
						}catch(CallbackException ex){
							// The exception is stored rather than thrown so the action can return
							// normally; it is rethrown after executeAction.
							callbackEx[0] = ex;
						}
						
					}

					@Override
					public void showErrorMessage(String message) {
						try {
							reportResult(callback, currentSource, message, false);
						} catch (CallbackException e) {
							callbackEx[0] = e;
						}
					}

					@Override
					public void addProblemResult(
							String message,
							DocumentPositionedInfo dpi,
							ProblemCategory type,
							boolean caretAtFirstLine,
							boolean initError) {
						try {
							callback.onProblem(dpi);
						}catch(CallbackException e){
							callbackEx[0] = e;
						}
					}
					
					@Override
					public void onCallbackException(CallbackException exception) {
						callbackEx[0] = exception;
					}

					@Override
					public void onFindException(FindException findException) {
						findEx[0] = findException;
					}
					
					@Override
					public void onReplaceMatch(ReplaceMatch replaceMatch) {
					}	
				});
				
				// Find all the occurrences (display will be updated automatically)
				finder.executeAction(8, expression,
						null, folderFileWildcard, options, null);

				// When both were stored, the callback exception is thrown and the find exception
				// is dropped.
				if (callbackEx[0] != null) {
					throw callbackEx[0];
				}
				
				if (findEx[0] != null) {
					throw findEx[0];
				}

				// Return the number of occurrences
				return number[0];
			} else {
				final int[] number = new int[1];
				final boolean[] showMessage = new boolean[1];
				final CallbackException[] callbackEx = new CallbackException[1];
				final FindException[] findEx = new FindException[1];
				finder.setFindDisplay(new FindResultsDisplay() {

					@Override
					public void updateFindResults(
							String type,
							List<? extends DocumentPositionedInfo> dpis,
							FindResultsSource source) {
					}

					@Override
					public void showErrorMessage(String message) {
						// Any error message or problem marks the run as failed, which skips the
						// follow-up steps after the replace.
						showMessage[0] = true;
						try {
							reportResult(callback, currentSource, message, false);
						}catch(CallbackException e){
							callbackEx[0] = e;
						}
					}

					@Override
					public void addProblemResult(
							String message,
							DocumentPositionedInfo dpi,
							ProblemCategory type,
							boolean caretAtFirstLine,
							boolean initError) {
						showMessage[0] = true;
						try{
							callback.onProblem(dpi);
						}catch(CallbackException e){
							callbackEx[0] = e;
						}
						
					}

					@Override
					public void onCallbackException(CallbackException exception) {
						callbackEx[0] = exception;
					}

					@Override
					public void onFindException(FindException findException) {
						findEx[0] = findException;
					}
					
					@Override
					public void onReplaceMatch(ReplaceMatch replaceMatch) {
						try {
							callback.onReplaceMatch(replaceMatch);
						} catch (CallbackException e) {
							//we ignore the exception in this case
						}
					}
				});

				// Replace all the occurrences
				finder.executeAction(128, expression, replacement,
						folderFileWildcard, options, new SearchContext() {

							@Override
							public void onCount(int count) {
								// Counts are summed across calls, so reports of 3 and then 2 give
								// 5.
								number[0] += count;
							}

							@Override
							public void onResult(int count, DocumentPositionedInfo problem) {
							}
						});
				
				if (callbackEx[0] != null) {
					throw callbackEx[0];
				}
				
				if (findEx[0] != null) {
					throw findEx[0];
				}
				
				// Follow-up work runs only when no message or problem was reported and at least
				// one replacement was made. The XPath expression is saved only when matches are
				// stored and replace is false.
				if (!showMessage[0]) {
					if (number[0] > 0) {
						if(matchesStored && !replace){
            currentSource.saveXPathExpression(xpathExpr);
          }

						close();
						finder.onReplaceFinished();
						
					}
				}

				// Return the number of replaces
				return number[0];
			}
		} finally {
			// This runs on every exit path, including the rethrown exceptions, so the temporary
			// display does not stay installed on the shared object.
			finder.clearFindDisplay();
		}
	}
	
	/**
	 * @see ro.dalvetec.find.FindReplaceExecutor#close()
	 */
	@Override
	public void close() {}

	
	/**
	 * Report a result to the given callback.
	 * 
	 * @param callback The callback to report to.
	 * @param searchSource The search source.
	 * @param message The message.
	 * @param isWarning <code>true</code> if the message is a warning
	 * @throws CallbackException
	 */
	private void reportResult(
			SearchCallback callback,
			final SearchSource searchSource,
			String message,
			boolean isWarning) throws CallbackException {
		// Every caller here passes false for isWarning, so the severity value 2 is sent. A null
		// URL becomes an empty system ID.
		URL url = searchSource.toURL();
		callback.onProblem(new DocumentPositionedInfo(
			isWarning ? 1 : 2,
			message,
			url != null ? url.toString() : ""));
	}
}
