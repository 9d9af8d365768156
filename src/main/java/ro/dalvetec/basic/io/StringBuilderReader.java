/*
 * Reads a char sequence in place by index, never copying it into a string. Each call checks the
 * sequence's current length, so characters appended to a builder during reading are still read.
 * Mark and reset only save and restore the index, ignoring the read-ahead limit.
 */
package ro.dalvetec.basic.io;

import java.io.Reader;

/**
 * A reader over the characters of a string builder (or any char sequence), read in place
 * without copying them into a string.
 */
public class StringBuilderReader extends Reader {

  /**
   * The characters read.
   */
  private final CharSequence text;
  /**
   * The index of the next character to read.
   */
  private int next = 0;
  /**
   * The marked index.
   */
  private int mark = 0;

  /**
   * @param text The characters to read.
   */
  public StringBuilderReader(CharSequence text) {
    this.text = text;
  }

  @Override
  public int read() {
    return next < text.length() ? text.charAt(next++) : -1;
  }

  @Override
  public int read(char[] cbuf, int off, int len) {
    if (len == 0) {
      return 0;
    }
    if (next >= text.length()) {
      return -1;
    }
    // Clamps to the remaining characters; e.g. with 10 characters, next at 7 and len 5, three
    // characters are copied.
    int n = Math.min(len, text.length() - next);
    for (int i = 0; i < n; i++) {
      cbuf[off + i] = text.charAt(next + i);
    }
    next += n;
    return n;
  }

  @Override
  public long skip(long n) {
    // Clamped to between 0 and the remaining count, so a negative n skips nothing and a large n
    // stops at the end; the int cast holds because the result is at most the length.
    long skipped = Math.max(0, Math.min(n, text.length() - next));
    next += (int) skipped;
    return skipped;
  }

  @Override
  public boolean ready() {
    // All characters are in memory, so a read never blocks.
    return true;
  }

  @Override
  public boolean markSupported() {
    return true;
  }

  @Override
  public void mark(int readAheadLimit) {
    mark = next;
  }

  @Override
  public void reset() {
    next = mark;
  }

  @Override
  public void close() {
    // Nothing to release.
  }
}
