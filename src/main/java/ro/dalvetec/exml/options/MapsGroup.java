/*
 * Adds the Maps group node to the preferences tree and records, once at construction, whether it
 * runs in the main application.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Maps".
 */
public class MapsGroup extends OptionsTreeNode {
  /**
   * <code>true</code> when the page is shown in the main application.
   */
  private final boolean standalone;

  /**
   * Constructor.
   *
   * @param standalone <code>true</code> when the page is shown in the main application.
   */
  public MapsGroup(boolean standalone) {
    super(translator.getString("Maps"), "key.maps.option.pane.group");
    // Fixed for the life of the node; isStandalone only reports it.
    this.standalone = standalone;
  }

  /**
   * @return <code>true</code> when the page is shown in the main application.
   */
  public boolean isStandalone() {
    return standalone;
  }
}
