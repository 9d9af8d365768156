/*
 * Runs the common steps of a token-based text comparison; subclasses only choose how to split text
 * into tokens and, optionally, how to refine a difference. performDiff reads both containers' text
 * and tokenizes each whole text. It then matches the two token sequences with TokenDiff and caps,
 * refines and post-processes the resulting entries. The word and character helpers give subclasses
 * ready-made refinements whose entries use absolute offsets in the full texts.
 */
package ro.dalvetec.diff.text;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.DiffAlgorithm;

/**
 * A text algorithm: both sides are split into tokens (characters, words, lines...) and the token
 * sequences are compared. With the hierarchical diff on, each difference is refined by the finer
 * algorithm given by {@link #refine(String, int, int, String, int, int)}.
 */
public abstract class TextDiff extends DiffAlgorithm {

  /**
   * Splits a range of a text into tokens.
   *
   * @param text The text.
   * @param from The start of the range.
   * @param to The end of the range.
   * @return The tokens.
   */
  protected abstract Tokens tokenize(String text, int from, int to);

  /**
   * The finer differences inside a difference; none by default.
   *
   * @return The finer differences, or an empty list.
   */
  protected List<DiffEntry> refine(String leftText, int leftFrom, int leftTo, String rightText, int rightFrom,
      int rightTo) {
    // Returns a new list each time; the caller adds its contents to an entry's children.
    return new ArrayList<>();
  }

  @Override
  public List<DiffEntry> performDiff() throws DiffException, CannotHandleException {
    // A missing container is compared as empty text.
    String l = text(left);
    String r = text(right);
    Tokens a = tokenize(l, 0, l.length());
    checkCanceled();
    Tokens b = tokenize(r, 0, r.length());
    checkCanceled();
    setProgress(10);
    // The offsets are 0 because the whole texts are tokenized, so the entries hold absolute
    // positions.
    List<DiffEntry> entries = TokenDiff.diff(a, b, 0, 0);
    checkCanceled();
    setProgress(70);
    // A positive limit keeps only the first differences, in text order; zero or less means no
    // limit. The sublist is copied, so the kept entries no longer depend on the full list.
    if (info.maxNoOfDiffs > 0 && entries.size() > info.maxNoOfDiffs) {
      entries = new ArrayList<>(entries.subList(0, info.maxNoOfDiffs));
    }
    if (info.enableHierarchicalDiff) {
      for (DiffEntry e : entries) {
        // Only entries with text on both sides are refined: a pure insertion or deletion has
        // nothing inside it to match.
        if (e.getLeftIntervalLength() > 0 && e.getRightIntervalLength() > 0) {
          e.getChildren().addAll(refine(l, e.getLeftIntervalStart(), e.getLeftIntervalEnd(), r,
              e.getRightIntervalStart(), e.getRightIntervalEnd()));
        }
        tick();
      }
    }
    // The post-processor runs only when both sides are present and not empty.
    if (postProcessor != null && left != null && right != null && !left.isEmpty() && !right.isEmpty()) {
      entries = postProcessor.process(entries, left, right);
    }
    setProgress(100);
    return entries;
  }

  private static String text(DiffContainer container) {
    return container != null ? container.getText() : "";
  }

  /**
   * Word differences inside a range, a refinement shared by the algorithms.
   */
  protected List<DiffEntry> wordDifferences(String leftText, int leftFrom, int leftTo, String rightText,
      int rightFrom, int rightTo) {
    // The from offsets are passed so that an insertion into an empty side is placed at the range
    // start; the token offsets are already absolute.
    return TokenDiff.diff(Tokens.words(leftText, leftFrom, leftTo, info.ignoreWhitespaces),
        Tokens.words(rightText, rightFrom, rightTo, info.ignoreWhitespaces), leftFrom, rightFrom);
  }

  /**
   * Character differences inside a range, a refinement shared by the algorithms.
   */
  protected List<DiffEntry> characterDifferences(String leftText, int leftFrom, int leftTo, String rightText,
      int rightFrom, int rightTo) {
    return TokenDiff.diff(Tokens.characters(leftText, leftFrom, leftTo, info.ignoreWhitespaces),
        Tokens.characters(rightText, rightFrom, rightTo, info.ignoreWhitespaces), leftFrom, rightFrom);
  }
}
