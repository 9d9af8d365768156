/*
 * A mutable description of one toolbar. The id is fixed when the object is built, while a
 * customizer can replace the components and the title through the setters. The getters return
 * whatever was last set.
 */
package ro.dalvetec.exml.workspace.api.standalone;

import javax.swing.JComponent;

/**
 * A toolbar as given to the plugins that customize it: its id, components and title.
 */
public class ToolbarInfo {
  private final String toolbarID;
  /**
   * The array is stored and returned by reference, so changing its elements also changes what
   * every holder of this object sees.
   */
  private JComponent[] components;
  private String title;

  /**
   * @param toolbarID The toolbar id.
   * @param components The components.
   * @param title The title.
   */
  public ToolbarInfo(String toolbarID, JComponent[] components, String title) {
    this.toolbarID = toolbarID;
    this.components = components;
    this.title = title;
  }

  /**
   * @return The toolbar id.
   */
  public String getToolbarID() {
    return toolbarID;
  }

  /**
   * @return The components.
   */
  public JComponent[] getComponents() {
    return components;
  }

  /**
   * @param components The components.
   */
  public void setComponents(JComponent[] components) {
    this.components = components;
  }

  /**
   * @return The title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title The title.
   */
  public void setTitle(String title) {
    this.title = title;
  }
}
