/*
 * Line-level comparison step: tokenize splits the given range of the text into lines through
 * Tokens.lines, honoring the whitespace option of info, and refine compares a pair of changed line
 * ranges again word by word.
 */
package ro.dalvetec.diff.lines;

import java.util.List;

import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.text.TextDiff;
import ro.dalvetec.diff.text.Tokens;

/**
 * Compares line by line (for large texts); the changed lines are refined to words.
 */
public class LineDiff extends TextDiff {

  @Override
  protected Tokens tokenize(String text, int from, int to) {
    return Tokens.lines(text, from, to, info.ignoreWhitespaces);
  }

  @Override
  protected List<DiffEntry> refine(String leftText, int leftFrom, int leftTo, String rightText, int rightFrom,
      int rightTo) {
    return wordDifferences(leftText, leftFrom, leftTo, rightText, rightFrom, rightTo);
  }
}
