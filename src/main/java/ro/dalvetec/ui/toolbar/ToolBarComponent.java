package ro.dalvetec.ui.toolbar;

/**
 * A component placed on a toolbar, whose accessible name comes from its tooltip.
 */
public interface ToolBarComponent {

  /**
   * Sets the accessible name of the component from its tooltip.
   */
  void updateAccessibleNameFromTooltip();
}
