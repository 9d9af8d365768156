/*
 * Writer that accepts and discards all output; Writer sends its other write methods to
 * write(char[], int, int), so they discard too.
 */
package ro.dalvetec.basic.io;

import java.io.Writer;

/**
 * A writer that drops everything written to it.
 */
public class NullWriter extends Writer {

  @Override
  public void write(char[] cbuf, int off, int len) {
    // Dropped.
  }

  @Override
  public void flush() {
    // Nothing kept.
  }

  @Override
  public void close() {
    // Nothing to release.
  }
}
