/*
 * Wraps a reader and copies every chunk it pulls into a growing buffer, so reads are served from
 * that buffer and rewind() can replay all content from the start. Once a replay catches up with
 * the buffer end, reading goes on from the wrapped reader. The buffer is never trimmed, so it
 * keeps everything read so far.
 */
package ro.dalvetec.basic.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader over another reader that keeps what it read, so that it can go back to the start.
 */
public class RewindableReader extends Reader {
  /**
   * The wrapped reader.
   */
  private final Reader reader;

  /**
   * Everything read from the wrapped reader so far.
   */
  private final StringBuilder buffer = new StringBuilder();

  /**
   * The index of the next character to give, in the buffer.
   */
  private int position;

  /**
   * <code>true</code> when the wrapped reader reached its end.
   */
  private boolean eof;

  /**
   * Constructor.
   *
   * @param reader The reader to wrap.
   */
  public RewindableReader(Reader reader) {
    this.reader = reader;
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    // The wrapped reader is asked for more only when the buffer is used up, so a rewound reader
    // replays the buffer first.
    if (position >= buffer.length()) {
      if (eof) {
        return -1;
      }
      // Pulls at least 8192 characters at once; e.g. a call with len 10 may add up to 8192
      // characters to the buffer but returns 10, and later calls take the rest from the buffer.
      char[] chunk = new char[Math.max(len, 8192)];
      int n = reader.read(chunk, 0, chunk.length);
      if (n == -1) {
        // Remembered so that later reads past the buffer end, including after a rewind, return -1
        // without calling the wrapped reader again.
        eof = true;
        return -1;
      }
      buffer.append(chunk, 0, n);
    }
    int n = Math.min(len, buffer.length() - position);
    buffer.getChars(position, position + n, cbuf, off);
    position += n;
    return n;
  }

  /**
   * Goes back to the start.
   */
  public void rewind() {
    // Only moves the index; the buffered characters stay in place.
    position = 0;
  }

  /**
   * Closes the wrapped reader.
   *
   * @see java.io.Reader#close()
   */
  @Override
  public void close() throws IOException {
    reader.close();
  }
}
