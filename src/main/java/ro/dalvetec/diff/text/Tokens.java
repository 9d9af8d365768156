/*
 * Produces parallel arrays that describe tokens: token i covers starts[i] to ends[i] in the
 * original text and is compared by keys[i]. Each factory scans the given range and builds lists of
 * ranges and keys, which the private constructor copies into arrays. TokenDiff compares the keys
 * and reports differences using the ranges. When whitespace is ignored, tokens are skipped or keys
 * are normalized, but the ranges still point into the unchanged text.
 */
package ro.dalvetec.diff.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into the tokens the text algorithms compare: characters, words or lines. A token
 * is a range of the text with a comparison key (the text, with whitespace normalized when it is
 * ignored).
 */
public final class Tokens {

  /**
   * The token starts.
   */
  final int[] starts;
  /**
   * The token ends (exclusive).
   */
  final int[] ends;
  /**
   * The comparison keys.
   */
  final String[] keys;

  /**
   * The two lists must have the same length and the same order.
   */
  private Tokens(List<int[]> ranges, List<String> keys) {
    int n = ranges.size();
    starts = new int[n];
    ends = new int[n];
    for (int i = 0; i < n; i++) {
      starts[i] = ranges.get(i)[0];
      ends[i] = ranges.get(i)[1];
    }
    this.keys = keys.toArray(new String[0]);
  }

  /**
   * @return The number of tokens.
   */
  public int size() {
    return keys.length;
  }

  /**
   * Tokens of one character each; with whitespace ignored, whitespace characters are skipped.
   */
  public static Tokens characters(String text, int from, int to, boolean ignoreWhitespace) {
    List<int[]> ranges = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    for (int i = from; i < to; i++) {
      char c = text.charAt(i);
      if (ignoreWhitespace && Character.isWhitespace(c)) {
        continue;
      }
      // Offsets are absolute, so a skipped whitespace character leaves a gap between consecutive
      // ranges.
      ranges.add(new int[] {i, i + 1});
      keys.add(String.valueOf(c));
    }
    return new Tokens(ranges, keys);
  }

  /**
   * Tokens that are words (letters and digits), whitespace runs or single other characters; with
   * whitespace ignored, whitespace runs are skipped.
   */
  public static Tokens words(String text, int from, int to, boolean ignoreWhitespace) {
    List<int[]> ranges = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    int i = from;
    while (i < to) {
      char c = text.charAt(i);
      int j = i + 1;
      // Underscores count as word characters: "foo_1  +x" splits into "foo_1", "  ", "+" and "x".
      if (Character.isLetterOrDigit(c) || c == '_') {
        while (j < to && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
          j++;
        }
      } else if (Character.isWhitespace(c)) {
        while (j < to && Character.isWhitespace(text.charAt(j))) {
          j++;
        }
        // The whole whitespace run is skipped, not just one character.
        if (ignoreWhitespace) {
          i = j;
          continue;
        }
      }
      ranges.add(new int[] {i, j});
      keys.add(text.substring(i, j));
      i = j;
    }
    return new Tokens(ranges, keys);
  }

  /**
   * Tokens that are lines, with their line end; with whitespace ignored, the keys have their
   * whitespace runs collapsed and trimmed, and blank lines are skipped.
   */
  public static Tokens lines(String text, int from, int to, boolean ignoreWhitespace) {
    List<int[]> ranges = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    int i = from;
    while (i < to) {
      int j = i;
      while (j < to && text.charAt(j) != '\n') {
        j++;
      }
      // The '\n' belongs to its line, and a last line without one ends at to. For example, "a\nb"
      // gives [0,2) and [2,3).
      if (j < to) {
        j++;
      }
      String line = text.substring(i, j);
      if (ignoreWhitespace) {
        // For example, "  a   b \n" has the key "a b"; a line of only whitespace has an empty key
        // and is dropped.
        String key = line.replaceAll("\\s+", " ").trim();
        if (!key.isEmpty()) {
          ranges.add(new int[] {i, j});
          keys.add(key);
        }
      } else {
        ranges.add(new int[] {i, j});
        keys.add(line);
      }
      i = j;
    }
    return new Tokens(ranges, keys);
  }

  /**
   * Tokens given by their ranges; the keys are the texts of the ranges.
   */
  public static Tokens ranges(String text, List<int[]> ranges, boolean ignoreWhitespace) {
    List<String> keys = new ArrayList<>();
    List<int[]> kept = new ArrayList<>();
    for (int[] r : ranges) {
      // Each range must lie inside the text, or substring throws.
      String key = text.substring(r[0], r[1]);
      if (ignoreWhitespace) {
        key = key.replaceAll("\\s+", " ").trim();
        // Ranges that are only whitespace are dropped together with their keys, keeping the two
        // lists aligned.
        if (key.isEmpty()) {
          continue;
        }
      }
      kept.add(r);
      keys.add(key);
    }
    return new Tokens(kept, keys);
  }
}
