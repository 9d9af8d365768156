/*
 * Splits text into tokens for the inherited text comparison, and compares the changed tokens
 * character by character.
 */
package ro.dalvetec.diff.hash;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.text.TextDiff;
import ro.dalvetec.diff.text.Tokens;

/**
 * Compares source texts by their syntax tokens: quoted strings and comments are single tokens,
 * as are names, numbers and operators; the changed tokens are refined to characters.
 */
public class SyntaxAwareDiff extends TextDiff {

  @Override
  protected Tokens tokenize(String text, int from, int to) {
    List<int[]> ranges = new ArrayList<>();
    int i = from;
    // Every pass emits one token [i, j); j starts at i + 1, so a character no branch claims, such
    // as one operator character, is a token by itself, and "==" gives two.
    while (i < to) {
      char c = text.charAt(i);
      int j = i + 1;
      if (c == '"' || c == '\'' || c == '`') {
        while (j < to && text.charAt(j) != c && text.charAt(j) != '\n') {
          // A backslash skips the next character, so in "a\"b" the escaped quote does not end the
          // string, and j + 1 takes in the closing quote, giving one token of six characters.
          if (text.charAt(j) == '\\' && j + 1 < to) {
            j++;
          }
          j++;
        }
        j = Math.min(to, j + 1);
      } else if (c == '/' && i + 1 < to && text.charAt(i + 1) == '*') {
        int close = text.indexOf("*/", i + 2);
        // An unclosed block comment, or one that closes past to, runs to to.
        j = close < 0 || close + 2 > to ? to : close + 2;
      } else if ((c == '/' && i + 1 < to && text.charAt(i + 1) == '/') || c == '#') {
        while (j < to && text.charAt(j) != '\n') {
          j++;
        }
      } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
        // A dot continues the token only when the token began with a digit: "3.14" is one token,
        // "a.b" three.
        while (j < to && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
            || text.charAt(j) == '$' || text.charAt(j) == '.' && Character.isDigit(c))) {
          j++;
        }
      } else if (Character.isWhitespace(c)) {
        while (j < to && Character.isWhitespace(text.charAt(j))) {
          j++;
        }
      }
      ranges.add(new int[] {i, j});
      i = j;
    }
    return Tokens.ranges(text, ranges, info.ignoreWhitespaces);
  }

  @Override
  protected List<DiffEntry> refine(String leftText, int leftFrom, int leftTo, String rightText, int rightFrom,
      int rightTo) {
    return characterDifferences(leftText, leftFrom, leftTo, rightText, rightFrom, rightTo);
  }
}
