/*
 * Unchecked; findOccurrences turns it into a CallbackException.
 */
package ro.dalvetec.find;

/**
 * Thrown while matching to stop a search that was asked to stop.
 */
public class StopSearchException extends RuntimeException {

  /**
   * Constructor.
   */
  public StopSearchException() {
    super();
  }
}
