/*
 * Wraps a character sequence so a long regex match over it can be abandoned: every charAt call
 * counts one read, and every 4096th read checks whether the current thread was interrupted and, if
 * so, throws StopSearchException out of the matcher. getReadCount reports the count and reset
 * zeroes it between searches.
 */
package ro.dalvetec.find;

/**
 * A character sequence the matcher reads through, so a search can be stopped while matching: the
 * reading thread being interrupted stops it with a {@link StopSearchException}. The count of the
 * characters read since the last {@link #reset()} is kept.
 */
public class TrackedSequence implements CharSequence {

  /** The text. */
  private final CharSequence text;
  /** The number of characters read since the last reset. */
  private int read;

  /**
   * Constructor.
   *
   * @param text The text.
   */
  public TrackedSequence(CharSequence text) {
    this.text = text;
  }

  /**
   * Starts counting the characters read again.
   */
  public void reset() {
    read = 0;
  }

  /**
   * @return The number of characters read since the last reset.
   */
  public int getReadCount() {
    return read;
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public char charAt(int index) {
    // Checking the interrupt flag only on every 4096th read keeps the cost per character low, and
    // an interrupt is still noticed within at most 4096 further reads.
    if (++read % 4096 == 0 && Thread.currentThread().isInterrupted()) {
      throw new StopSearchException();
    }
    return text.charAt(index);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return text.subSequence(start, end);
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
