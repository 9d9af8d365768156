package ro.dalvetec.exml.workspace.api.util.validation;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * API to validate documents and resources.
 */
@API(src = SourceType.PUBLIC, type = APIType.NOT_EXTENDABLE)
public interface ValidationUtilAccess {
  
  /**
   * Validate resources pointed by the urls iterator.
   * 
   * @param urlsIterator The list of URLs to validate
   * @param useCache Use the cached validation messages.
   * @param collector The collector to get the validation results.
   */
  public void validateResources(Iterator<URL> urlsIterator, boolean useCache, ValidatorProblemCollector collector);
  
  /**
   * Validate resources pointed by the urls iterator or the objects from the provider if provided.
   * Providing a map for contentProvider would allow the use of in-memory content instead of 
   * use the content of files on disk. 
   * 
   * @param urlsIterator The list of URLs to validate
   * @param contentProvider Provide the content for the in-memory existing documents.
   * @param useCache Use the cached validation messages.
   * @param collector The collector to get the validation results.
   * @param context Editing session context
   */
  public void validateResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider, 
      boolean useCache, ValidatorProblemCollector collector, Map<String, Object> context);

  /**
   * Validate resources pointed by the urls iterator or the objects from the provider if provided.
   * Providing a map for contentProvider would allow the use of in-memory content instead of 
   * use the content of files on disk. 
   * 
   * @param urlsIterator The list of URLs to validate
   * @param contentProvider Provide the content for the in-memory existing documents.
   * @param useCache Use the cached validation messages.
   * @param collector The collector to get the validation results.
   */
  public void validateResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider, 
      boolean useCache, ValidatorProblemCollector collector);

  /**
   * Validate an URL and reports the incomplete map/topic problems.
   * 
   * @param url The document to validate
   * @param collector The collector to get the validation results.
   * @param context Editing session context
   */
  public void validateAndCheckForCompleteness(URL url, ValidatorProblemCollector collector, Map<String, Object> context);
}
