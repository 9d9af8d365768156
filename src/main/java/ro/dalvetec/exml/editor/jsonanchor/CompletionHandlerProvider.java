package ro.dalvetec.exml.editor.jsonanchor;

import ro.dalvetec.contentcompletion.handler.CompletionHandler;

/**
 * Interface that provides a completion handler based on a content type.
 *
 */
public interface CompletionHandlerProvider {
  /**
   * Returns the completion handler for the content type that is handled
   * by this instance of {@link CompletionHandlerProvider}.
   * 
   * @return The completion handler.
   */
  CompletionHandler getCompletionHandler();
}
