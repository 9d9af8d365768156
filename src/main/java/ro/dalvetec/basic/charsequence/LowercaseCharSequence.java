/*
 * Presents another character sequence in lower case without copying it. Each read lowercases one
 * character of the wrapped sequence on demand, and sub-sequences wrap the matching slice of the
 * original.
 */
package ro.dalvetec.basic.charsequence;

/**
 * A view of a character sequence in lower case, character by character, so the offsets stay those
 * of the original.
 */
public class LowercaseCharSequence implements CharSequence {

  /**
   * The original sequence.
   */
  private final CharSequence seq;

  /**
   * Constructor.
   *
   * @param seq The original sequence.
   */
  public LowercaseCharSequence(CharSequence seq) {
    this.seq = seq;
  }

  @Override
  public int length() {
    return seq.length();
  }

  @Override
  public char charAt(int index) {
    // Character.toLowerCase maps one char to exactly one char, so length() can keep returning the
    // original length, which String.toLowerCase could change.
    return Character.toLowerCase(seq.charAt(index));
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return new LowercaseCharSequence(seq.subSequence(start, end));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(seq.length());
    for (int i = 0; i < seq.length(); i++) {
      sb.append(charAt(i));
    }
    return sb.toString();
  }
}
