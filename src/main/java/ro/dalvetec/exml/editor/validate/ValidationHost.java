package ro.dalvetec.exml.editor.validate;

import javax.swing.Icon;

/**
 * The source of a validation status that offers more details about it (the status bar shows a
 * link to them).
 */
public interface ValidationHost {

  /**
   * @return <code>true</code> if the details can be collapsed.
   */
  boolean isDetailsCollapsible();

  /**
   * @return The label of the link to the details.
   */
  String getMoreDetailsLabel();

  /**
   * @return The icon of the link to the details.
   */
  Icon getMoreDetailsIcon();

  /**
   * Shows the details.
   */
  void showMoreDetails();
}
