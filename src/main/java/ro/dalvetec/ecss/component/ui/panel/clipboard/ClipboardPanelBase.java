package ro.dalvetec.ecss.component.ui.panel.clipboard;

/**
 * The base of the helpers that read the system clipboard for a panel or an action.
 */
public class ClipboardPanelBase {

  /**
   * Constructor.
   */
  public ClipboardPanelBase() {
  }
}
