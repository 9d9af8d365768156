/*
 * Compares text word by word and then refines each changed run of words down to characters.
 * Tokenizing respects the ignore-whitespace setting.
 */
package ro.dalvetec.diff.words;

import java.util.List;

import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.text.TextDiff;
import ro.dalvetec.diff.text.Tokens;

/**
 * Compares word by word; the changed words are refined to characters.
 */
public class WordDiff extends TextDiff {

  @Override
  protected Tokens tokenize(String text, int from, int to) {
    // Whitespace handling follows info.ignoreWhitespaces, so the same text can tokenize
    // differently when that setting changes.
    return Tokens.words(text, from, to, info.ignoreWhitespaces);
  }

  @Override
  protected List<DiffEntry> refine(String leftText, int leftFrom, int leftTo, String rightText, int rightFrom,
      int rightTo) {
    // The word ranges that differ are compared again character by character through the inherited
    // characterDifferences.
    return characterDifferences(leftText, leftFrom, leftTo, rightText, rightFrom, rightTo);
  }
}
