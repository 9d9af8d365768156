/*
 * Compares texts one character at a time, using TextDiff's matching with character tokens and its
 * whitespace option.
 */
package ro.dalvetec.diff.characters;

import ro.dalvetec.diff.text.TextDiff;
import ro.dalvetec.diff.text.Tokens;

/**
 * Compares character by character (for small texts).
 */
public class CharacterDiff extends TextDiff {

  @Override
  protected Tokens tokenize(String text, int from, int to) {
    return Tokens.characters(text, from, to, info.ignoreWhitespaces);
  }
}
