package ro.dalvetec.contentcompletion.model;

import org.antlr.runtime.CommonToken;

/**
 * Receives the tokens of a document, in order, and builds a model from them.
 */
public interface TokenSink {
  /**
   * Starts a new model.
   */
  void reset();

  /**
   * @param token The next token.
   */
  void processToken(CommonToken token);

  /**
   * Adds the item being read, at the end of the tokens.
   */
  void flushItem();
}
