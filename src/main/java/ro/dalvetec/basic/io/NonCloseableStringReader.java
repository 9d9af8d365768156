/*
 * Reads an in-memory string through a position cursor. Read, skip, mark and reset move the cursor,
 * and rewind (also reached through close) returns it to the start. The content never changes, so
 * getContent gives the full text however much was read, and the reader can be reused after close.
 */
package ro.dalvetec.basic.io;

/**
 * A {@link NonCloseableReader} over a text held in memory.
 */
public class NonCloseableStringReader extends NonCloseableReader {
  /**
   * The content.
   */
  private final String content;

  /**
   * The index of the next character to read.
   */
  private int position;

  /**
   * The index marked by {@link #mark(int)}.
   */
  private int markedPosition;

  /**
   * Constructor.
   *
   * @param content The content.
   */
  public NonCloseableStringReader(String content) {
    // A null text is stored as empty, so every read then reports the end at once.
    this.content = content != null ? content : "";
  }

  /**
   * @param content The content, like a StringBuilder; <code>null</code> reads as empty.
   */
  public NonCloseableStringReader(CharSequence content) {
    this(content != null ? content.toString() : null);
  }

  /**
   * @return The whole content.
   */
  public String getContent() {
    return content;
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  @Override
  public int read(char[] cbuf, int off, int len) {
    // A zero-length request answers 0 even at the end, as the Reader contract asks, so it is
    // checked before the end test.
    if (len == 0) {
      return 0;
    }
    if (position >= content.length()) {
      return -1;
    }
    // Copies what is left, at most len: with 10 characters, position 8 and len 5, two characters
    // are copied and position reaches 10.
    int n = Math.min(len, content.length() - position);
    content.getChars(position, position + n, cbuf, off);
    position += n;
    return n;
  }

  /**
   * @see java.io.Reader#read()
   */
  @Override
  public int read() {
    return position < content.length() ? content.charAt(position++) : -1;
  }

  /**
   * @see java.io.Reader#skip(long)
   */
  @Override
  public long skip(long n) {
    // Clamped to what is left and to zero: with 10 characters at position 8, skip(5) moves 2, and
    // a negative n moves nothing.
    int skipped = (int) Math.max(0, Math.min(n, content.length() - position));
    position += skipped;
    return skipped;
  }

  /**
   * @see java.io.Reader#ready()
   */
  @Override
  public boolean ready() {
    return true;
  }

  /**
   * @see java.io.Reader#markSupported()
   */
  @Override
  public boolean markSupported() {
    return true;
  }

  /**
   * @see java.io.Reader#mark(int)
   */
  @Override
  public void mark(int readAheadLimit) {
    // The read-ahead limit is not needed because the whole content stays in memory, so reset works
    // after any amount of reading.
    markedPosition = position;
  }

  /**
   * @see java.io.Reader#reset()
   */
  @Override
  public void reset() {
    position = markedPosition;
  }

  /**
   * @see ro.dalvetec.basic.io.NonCloseableReader#rewind()
   */
  @Override
  public void rewind() {
    position = 0;
    // The mark is cleared too, so a reset after close or rewind also returns to the start.
    markedPosition = 0;
  }
}
