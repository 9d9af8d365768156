/*
 * Holds, by key, the panel of each view, toolbar or menu of the main frame, and a title for those
 * whose title is not the translated key. It serves them as the layout state that view actions
 * read. Insertion-ordered maps keep the keys in registration order.
 */
package ro.dalvetec.exml;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.exml.help.DockableHelpPanel;
import ro.dalvetec.i18n.I18nManager;

/**
 * The views, toolbars and menus of the main frame, by key: their panels and titles.
 */
public class ViewRegistry implements LayoutState {
  /**
   * Key to panel.
   */
  private final Map<String, DockableHelpPanel> panels = new LinkedHashMap<>();
  /**
   * Key to title, for the titles that are not the translated key.
   */
  private final Map<String, String> titles = new LinkedHashMap<>();

  /**
   * Registers a view, toolbar or menu.
   *
   * @param key The key.
   * @param title The title, <code>null</code> to translate the key.
   * @param panel The panel.
   */
  public void register(String key, String title, DockableHelpPanel panel) {
    // Registering a key again replaces its panel, while a null title leaves any earlier explicit
    // title in place.
    panels.put(key, panel);
    if (title != null) {
      titles.put(key, title);
    }
  }

  /**
   * @param key The key.
   * @return The panel, <code>null</code> if nothing is registered under the key.
   */
  public DockableHelpPanel getViewPanel(String key) {
    return panels.get(key);
  }

  @Override
  public DockableHelpPanel getViewDescriptor(String key) {
    return getViewPanel(key);
  }

  @Override
  public String getViewTitle(String key) {
    String title = titles.get(key);
    // A key without an explicit title falls back to the translator's string for the key itself.
    return title != null ? title : I18nManager.getTranslator().getString(key);
  }

  /**
   * @return The registered keys, in the registration order.
   */
  public String[] getKeys() {
    // Every key that has a panel entry is listed, including keys registered with a null panel.
    return panels.keySet().toArray(new String[0]);
  }
}
