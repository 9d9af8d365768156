/*
 * Two default methods call each other, so an implementation must override at least one of them. If
 * it overrides neither, either call recurses until the stack overflows.
 */
package ro.dalvetec.exml;

/**
 * A component that shows its context menu on request, for example from the keyboard. Some
 * components call it their popup menu: an implementation overrides one of the two methods, and
 * the other one shows the same menu.
 */
public interface ContextMenuProvider {

  /**
   * Shows the context menu of the component at its current selection.
   */
  default void showContextMenu() {
    showPopupMenu();
  }

  /**
   * Shows the context menu of the component at its current selection.
   */
  default void showPopupMenu() {
    showContextMenu();
  }
}
