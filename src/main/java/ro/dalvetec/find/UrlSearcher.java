package ro.dalvetec.find;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.workspace.api.standalone.project.SearchParams;

/**
 * Search in a list of URLs based on a search string.
 * 
 *
 */
public final class UrlSearcher {
	
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(UrlSearcher.class.getName());
	
	/**
	 * Prevent instance creation.
	 */
	private UrlSearcher(){
		// nothing
	}

	/**
	 * Finds matches based on search criteria.
	 * 
	 * @param fileUrls The files URLs to search in.
	 * @param params The search parameters.
	 * 
	 * @return the matches that were found.
	 * @throws IOException 
	 */
	public static List<DocumentPositionedInfo> findInUrls(
      Iterator<URL> fileUrls,
			final SearchParams params) throws IOException {
    // Accepts every file, never cancels and ignores file completion.
    return findInUrlsFiltered(fileUrls, params, fileName -> {return true;}, () -> false, url -> {});
  }

  /**
   * Finds matches based on search criteria.
   * 
   * @param fileUrls The files URLs to search in.
   * @param params The search parameters.
   * @param fileFilter Additional filter to accept the system IDs of the matches.
   * @param cancelChecker Callback to check if operation should be canceled.
   * @param complatedSearchCallback Callback that is informed when a file was searched.
   * 
   * @return the matches that were found.
   * @throws IOException 
   */
  public static List<DocumentPositionedInfo> findInUrlsFiltered(
      Iterator<URL> fileUrls,
      final SearchParams params,
      Predicate<String> fileFilter,
      BooleanSupplier cancelChecker,
      Consumer<URL> complatedSearchCallback) throws IOException {
		
    // Only case sensitivity and regexp are copied from the parameters. Every other option keeps
    // its default.
    Iterator<SearchSource> sources = SearchSources.fromURLs(fileUrls);
		DocumentSearcher docSearcher = new DocumentSearcher();
		FindOptions options = new FindOptions();
		options.setCaseSensitive(params.isCaseSensitive());
		options.setRegexp(params.isRegexp());
		final List<DocumentPositionedInfo> result = new ArrayList<>();
		try{
			docSearcher.search(
          sources, 
					params.getFileNameWildcard() != null ? params.getFileNameWildcard() : "*",
					options,
					new SearchCallback(){
						@Override
            public void onFileStart(URL fileURL) {}
						@Override
            public void onReplaceMatch(ReplaceMatch replaceMatch) throws CallbackException {}
						@Override
            public void onFileEnd(URL fileURL) {
              complatedSearchCallback.accept(fileURL);
            }
						@Override
            public void onHit(SearchHit searchHit) throws CallbackException {
              if (searchHit != null && searchHit.getPositionedInfo() != null
                  && fileFilter.test(searchHit.getPositionedInfo().getSystemID())) {
                result.add(searchHit.getPositionedInfo());
                // Stops once the list reaches exactly getMaxMatches(). A limit of zero or less
                // never triggers this.
                if (result.size() == params.getMaxMatches()) {
                  // Throwing here aborts the whole search. It is caught below, and the hits
                  // gathered so far are returned.
                  throw new CallbackException();
                }
              }
            }
						@Override
            public void onProblem(DocumentPositionedInfo problem) throws CallbackException {}
						@Override
            public void onCheckCancel() throws CallbackException {
              // Cancellation is only noticed when the searcher polls this callback.
              if (cancelChecker.getAsBoolean()) {
                throw new CallbackException();
              }
            }
					}, params.getSearchString(), params.getXpathExpression());
		}catch (CallbackException e) {
			//the search was stopped by the callback
		} catch (FindException e) {
			logger.error(e.getMessage(), e);
			// Find failures reach callers as IOException, with the original as cause.
			throw new IOException(e.getMessage(), e);
		}
		return result;
	}
}
