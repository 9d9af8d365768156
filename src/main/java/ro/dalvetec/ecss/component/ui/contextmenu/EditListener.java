package ro.dalvetec.ecss.component.ui.contextmenu;

/**
 * Notified before and after an edit made from the context menu.
 */
public interface EditListener {
  /**
   * An edit begins.
   */
  void beginEdit();

  /**
   * The edit ended, with or without success.
   */
  void endEdit();
}
