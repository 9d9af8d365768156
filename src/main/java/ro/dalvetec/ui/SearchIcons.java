/*
 * Supplies the filter-field look of a search field: the icon at the start of the field, the
 * clear-button icon, and a flag that turns off the previous and next match buttons. FILTER is one
 * shared instance. Each getter asks Icons for the image again on every call; nothing is cached
 * here.
 */
package ro.dalvetec.ui;

import javax.swing.Icon;

/**
 * The icons of a search field, and whether it shows buttons to move between matches.
 */
public class SearchIcons {

  /**
   * The icons of a filter field.
   */
  public static final SearchIcons FILTER = new SearchIcons();

  /**
   * @return The icon shown at the start of the field.
   */
  public Icon getSearchIcon() {
    return Icons.getIcon("/images/Filter16.png");
  }

  /**
   * @return The icon of the button that clears the field.
   */
  public Icon getClearIcon() {
    return Icons.getIcon("/images/ClearFilter16.png");
  }

  /**
   * @return <code>true</code> if the field shows buttons to move to the previous and the next
   *         match.
   */
  public boolean isNavigationEnabled() {
    return false;
  }
}
