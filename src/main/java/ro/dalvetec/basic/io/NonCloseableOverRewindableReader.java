/*
 * Adapts a RewindableReader to NonCloseableReader by forwarding reads and rewind to it. The
 * inherited close therefore rewinds the wrapped reader instead of closing it, so the same content
 * can be parsed again.
 */
package ro.dalvetec.basic.io;

import java.io.IOException;

/**
 * A {@link NonCloseableReader} over a {@link RewindableReader}.
 */
public class NonCloseableOverRewindableReader extends NonCloseableReader {
  /**
   * The wrapped reader.
   */
  private final RewindableReader reader;

  /**
   * Constructor.
   *
   * @param reader The reader to wrap.
   */
  public NonCloseableOverRewindableReader(RewindableReader reader) {
    this.reader = reader;
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    return reader.read(cbuf, off, len);
  }

  /**
   * @see ro.dalvetec.basic.io.NonCloseableReader#rewind()
   */
  @Override
  public void rewind() {
    reader.rewind();
  }
}
