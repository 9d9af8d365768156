package ro.dalvetec.exml;

/**
 * A component that shows its context menu on request, for example from the keyboard.
 */
public interface ContextMenuProvider {

  /**
   * Shows the context menu of the component at its current selection.
   */
  void showContextMenu();
}
