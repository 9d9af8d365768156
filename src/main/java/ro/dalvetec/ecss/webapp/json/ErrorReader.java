/*
 * A reader with no content that carries an IOException: the bulk read throws it, and getError
 * exposes it so a caller can report the failure without reading.
 */
package ro.dalvetec.ecss.webapp.json;

import java.io.IOException;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * A reader that holds no content: every read throws the error met while preparing it.
 */
public class ErrorReader extends NonCloseableReader {
  /**
   * The error.
   */
  private final IOException error;

  /**
   * @param error The error every read throws.
   */
  public ErrorReader(IOException error) {
    this.error = error;
  }

  /**
   * @return The error every read throws.
   */
  public IOException getError() {
    return error;
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    // The same exception object is thrown on every call, whatever the buffer or range.
    throw error;
  }

  @Override
  public void rewind() {
    // Nothing to rewind.
  }
}
