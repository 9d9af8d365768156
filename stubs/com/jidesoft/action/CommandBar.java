/*
 * Stands in for JIDE's commercial CommandBar: a DockableBar holding buttons and other controls,
 * that may be the menu bar and may skip painting its background; while its content is being
 * changed (setChangingContainer) it is not laid out again.
 */
package com.jidesoft.action;

/**
 * Toolbar of commands.
 */
public class CommandBar extends DockableBar {

  private static final long serialVersionUID = 1L;

  private boolean menuBar;
  private boolean paintBackground = true;
  private boolean changingContainer;

  /**
   * Bar without key.
   */
  public CommandBar() {
    this(null);
  }

  /**
   * @param key The bar key.
   */
  public CommandBar(String key) {
    super(key);
  }

  /** @return <code>true</code> if this is the menu bar. */
  public boolean isMenuBar() {
    return menuBar;
  }

  /** @param menuBar <code>true</code> if this is the menu bar. */
  public void setMenuBar(boolean menuBar) {
    this.menuBar = menuBar;
  }

  /** @return <code>true</code> if the background is painted. */
  public boolean isPaintBackground() {
    return paintBackground;
  }

  /** @param paintBackground <code>true</code> if the background is painted. */
  public void setPaintBackground(boolean paintBackground) {
    this.paintBackground = paintBackground;
    setOpaque(paintBackground);
    repaint();
  }

  /**
   * @param changing <code>true</code> while the content is being changed; on <code>false</code>
   *        the bar is laid out again.
   */
  public void setChangingContainer(boolean changing) {
    this.changingContainer = changing;
    if (!changing) {
      revalidate();
      repaint();
    }
  }

  @Override
  public void revalidate() {
    if (!changingContainer) {
      super.revalidate();
    }
  }
}
