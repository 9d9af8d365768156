/*
 * Base for readers whose close only rewinds; subclasses supply read and rewind.
 */
package ro.dalvetec.basic.io;

import java.io.Reader;

/**
 * A reader that can be read more than once. Closing it does not release its content: it only
 * goes back to the start, the same as {@link #rewind()}, so that a parser that closes the
 * reader it was given does not take the content away from the next consumer.
 */
public abstract class NonCloseableReader extends Reader {
  /**
   * Goes back to the start of the content.
   */
  public abstract void rewind();

  /**
   * Does not close: goes back to the start of the content.
   */
  @Override
  public void close() {
    // close declares no IOException, so callers and try-with-resources can close it any number of
    // times, each time returning to the start.
    rewind();
  }
}
