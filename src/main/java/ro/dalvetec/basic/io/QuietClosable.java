/*
 * Wraps an input stream so that a failure while closing it is logged at debug level instead of
 * thrown. Reads pass straight through FilterInputStream to the wrapped stream.
 */
package ro.dalvetec.basic.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams whose close does not fail: an error while closing is logged, not thrown, so it cannot
 * hide the result or the error of the work done with the stream.
 */
public final class QuietClosable {

  private static final Logger logger = LoggerFactory.getLogger(QuietClosable.class.getName());

  private QuietClosable() {
  }

  /**
   * @param in A stream.
   * @return The stream, closed quietly.
   */
  public static InputStream from(InputStream in) {
    return new FilterInputStream(in) {
      @Override
      public void close() {
        try {
          // FilterInputStream.close closes the wrapped stream. Its IOException is logged with the
          // stack trace and close then returns normally, so a try-with-resources block never sees
          // it.
          super.close();
        } catch (IOException e) {
          logger.debug("Cannot close the stream: " + e.getMessage(), e);
        }
      }
    };
  }
}
