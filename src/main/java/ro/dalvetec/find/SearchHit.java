/*
 * Wraps the position of one match, as built by TextSearcher.report and passed to
 * SearchCallback.onHit.
 */
package ro.dalvetec.find;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A match a search found, with its position.
 */
public class SearchHit {

  /** The position of the match. */
  private final DocumentPositionedInfo info;

  /**
   * Constructor.
   *
   * @param info The position of the match.
   */
  public SearchHit(DocumentPositionedInfo info) {
    this.info = info;
  }

  /** @return The position of the match. */
  public DocumentPositionedInfo getPositionedInfo() {
    return info;
  }

  /** @return The position of the match. */
  public DocumentPositionedInfo getPositionInfo() {
    // Returns the same object as getPositionedInfo.
    return info;
  }

  @Override
  public String toString() {
    // Prints "null" when the hit was made without a position.
    return String.valueOf(info);
  }
}
