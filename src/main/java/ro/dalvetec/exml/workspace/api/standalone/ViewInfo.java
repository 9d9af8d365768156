/*
 * A mutable description of one view. The id is fixed when the object is built, while a customizer
 * can replace the component, the title and the icon through the setters. The getters return
 * whatever was last set, and no value is checked for null.
 */
package ro.dalvetec.exml.workspace.api.standalone;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view as given to the plugins that customize it: its id, component, title and icon.
 */
public class ViewInfo {
  private final String viewID;
  /**
   * Stored by reference, so whoever reads it gets the same Swing component that a customizer set,
   * not a copy.
   */
  private JComponent component;
  private String title;
  private Icon icon;

  /**
   * @param viewID The view id.
   * @param component The component.
   * @param title The title.
   * @param icon The icon.
   */
  public ViewInfo(String viewID, JComponent component, String title, Icon icon) {
    this.viewID = viewID;
    this.component = component;
    this.title = title;
    this.icon = icon;
  }

  /**
   * @return The view id.
   */
  public String getViewID() {
    return viewID;
  }

  /**
   * @return The component.
   */
  public JComponent getComponent() {
    return component;
  }

  /**
   * @param component The component.
   */
  public void setComponent(JComponent component) {
    this.component = component;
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

  /**
   * @return The icon.
   */
  public Icon getIcon() {
    return icon;
  }

  /**
   * @param icon The icon.
   */
  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
