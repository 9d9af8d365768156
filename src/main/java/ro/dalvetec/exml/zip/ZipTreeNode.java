/*
 * Mutable holder of the text and icon the archive tree shows for one node; both fields are public
 * and set directly.
 */
package ro.dalvetec.exml.zip;

import javax.swing.Icon;

/**
 * What the archive tree shows for a node: its text and its icon.
 */
public class ZipTreeNode {

  /**
   * The text shown.
   */
  public String text;

  /**
   * The icon shown, may be <code>null</code>.
   */
  public Icon icon;

  /**
   * @param text The text shown.
   * @param icon The icon shown, may be <code>null</code>.
   */
  public ZipTreeNode(String text, Icon icon) {
    this.text = text;
    this.icon = icon;
  }
}
