/*
 * Maps the option text kept by the application options to one of three comment orders, and falls
 * back to document order when nothing matches.
 */
package ro.dalvetec.ecss.component.ui.review;

import ro.dalvetec.exml.options.Options;

/**
 * The order in which the Review view lists the comments.
 */
public enum ReviewSortOrder {
  /** The oldest comment first. */
  OLDEST_TO_NEWEST,
  /** The newest comment first. */
  NEWEST_TO_OLDEST,
  /** The order of the comments in the document. */
  DOCUMENT_ORDER;

  /** The option that holds the chosen order. */
  private static final String OPTION_KEY = "author.review.panel.sort.reviews.by.date";

  /**
   * @return The order stored in the options, {@link #DOCUMENT_ORDER} when none is stored.
   */
  public static ReviewSortOrder getCurrent() {
    String value = Options.getInstance().getStringProperty(OPTION_KEY);
    if (value != null) {
      for (ReviewSortOrder order : values()) {
        // toString is not overridden, so the stored text must equal the constant name exactly,
        // case included: "oldest_to_newest" matches nothing and the method returns DOCUMENT_ORDER.
        if (order.toString().equals(value)) {
          return order;
        }
      }
    }
    return DOCUMENT_ORDER;
  }
}
