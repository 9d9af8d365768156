package ro.dalvetec.exml.workspace.api.util.refactor;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Runs XML refactoring operations on resources.
 */
public interface XMLRefactorUtilAccess {

  /**
   * Runs a known operation.
   *
   * @param urlsIterator The resources.
   * @param contentProvider Gives the content of a resource, or <code>null</code> to read it.
   * @param contentSink Receives the new content of each resource changed.
   * @param operationId The id of the operation.
   * @param parameters The values of the parameters of the operation, by name.
   * @param collector Receives the problems.
   */
  void refactorXMLResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider,
      BiConsumer<URL, String> contentSink, String operationId, Map<String, String> parameters,
      XMLRefactorProblemCollector collector);

  /**
   * Runs a custom XSLT stylesheet as an operation.
   *
   * @param urlsIterator The resources.
   * @param contentProvider Gives the content of a resource, or <code>null</code> to read it.
   * @param contentSink Receives the new content of each resource changed.
   * @param xslContent The stylesheet.
   * @param collector Receives the problems.
   */
  void refactorXMLResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider,
      BiConsumer<URL, String> contentSink, String xslContent, XMLRefactorProblemCollector collector);

  /**
   * @return The available operations as a JSON array of {id, name, description}.
   */
  String listAllAvailableOperations();

  /**
   * @param operationId The id of an operation.
   *
   * @return Its parameters as a JSON array.
   */
  String listOperationParameters(String operationId);
}
