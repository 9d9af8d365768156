/*
 * Gives Maps Manager actions typed access to their panel. The panel is passed up as the selection
 * session, so it is both the source of selection events and mapManager.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import javax.swing.Icon;

import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;

/**
 * An action of the DITA Maps Manager that works on the selected map nodes of its panel.
 */
@SuppressWarnings("serial")
public abstract class MapManagerAction extends MapNodeAction {
  /**
   * The Maps Manager panel.
   */
  protected final MapManagerPanel mapManager;

  /**
   * @param mapManager The Maps Manager panel.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   */
  protected MapManagerAction(MapManagerPanel mapManager, String key, String category, Icon icon) {
    super(mapManager, key, category, icon);
    // Assigned only after the superclass constructor has already called updateEnabledState, so
    // that first call sees mapManager as null.
    this.mapManager = mapManager;
  }
}
