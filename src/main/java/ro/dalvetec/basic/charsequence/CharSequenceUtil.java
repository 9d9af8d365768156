/*
 * Provides static string-like helpers that work on any CharSequence: trimming, forward and
 * backward search, and finding leading indentation. They read characters in place and return
 * sub-sequences rather than building new strings.
 */
package ro.dalvetec.basic.charsequence;

/**
 * String-like operations on any character sequence, without copying it.
 */
public class CharSequenceUtil {
  /**
   * Private constructor.
   */
  private CharSequenceUtil() {
  }

  /**
   * Removes the white space (characters up to ' ') at both ends.
   *
   * @param seq The sequence.
   * @return The trimmed sub-sequence.
   */
  public static CharSequence trim(CharSequence seq) {
    // Null stays null instead of throwing.
    if (seq == null) {
      return null;
    }
    int start = 0;
    int end = seq.length();
    // Every character up to ' ' counts as white space, control characters included, as in
    // String.trim: "  ab\t" gives "ab".
    while (start < end && seq.charAt(start) <= ' ') {
      start++;
    }
    while (end > start && seq.charAt(end - 1) <= ' ') {
      end--;
    }
    return seq.subSequence(start, end);
  }

  /**
   * Finds a string in a sequence.
   *
   * @param seq       The sequence.
   * @param str       The string to find.
   * @param fromIndex The index to start from.
   * @return The index of the first occurrence at or after <code>fromIndex</code>, -1 if none.
   */
  public static int indexOf(CharSequence seq, String str, int fromIndex) {
    // The last index where str still fits; if str is longer than seq, max is negative and the
    // result is -1.
    int max = seq.length() - str.length();
    // A negative start is treated as 0; an empty str matches at the start index whenever that
    // index is within the sequence.
    for (int i = Math.max(0, fromIndex); i <= max; i++) {
      if (regionMatches(seq, i, str)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Finds a string in a sequence, searching backward.
   *
   * @param seq       The sequence.
   * @param str       The string to find.
   * @param fromIndex The index to start from.
   * @return The index of the last occurrence at or before <code>fromIndex</code>, -1 if none.
   */
  public static int lastIndexOf(CharSequence seq, String str, int fromIndex) {
    // The start is lowered to the last index where str still fits, so a start past the end
    // searches from there.
    for (int i = Math.min(fromIndex, seq.length() - str.length()); i >= 0; i--) {
      if (regionMatches(seq, i, str)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return <code>true</code> if the string occurs in the sequence at the offset.
   */
  private static boolean regionMatches(CharSequence seq, int offset, String str) {
    // Callers keep offset + str.length() within the sequence, so charAt is never asked past its
    // end.
    for (int j = 0; j < str.length(); j++) {
      if (seq.charAt(offset + j) != str.charAt(j)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Gets the spaces and tabs at the start of a line.
   *
   * @param line The line.
   * @return The leading white space.
   */
  public static CharSequence getWSCharsAtStart(CharSequence line) {
    // Null gives an empty indentation rather than an error.
    if (line == null) {
      return "";
    }
    int i = 0;
    // Only spaces and tabs count here, unlike trim, which removes every character up to ' '.
    while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
      i++;
    }
    return line.subSequence(0, i);
  }
}
