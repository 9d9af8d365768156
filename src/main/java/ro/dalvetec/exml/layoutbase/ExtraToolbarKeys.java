/*
 * Builds the keys of the extra toolbar slots by appending the index to a fixed prefix. For
 * example, index 2 gives Extra_toolbar_2. The index range is not checked.
 */
package ro.dalvetec.exml.layoutbase;

/**
 * Names the extra toolbar locations of the layout: the places plugins and frameworks fill.
 */
public class ExtraToolbarKeys {
  private ExtraToolbarKeys() {
  }

  /**
   * @param index The index of the extra toolbar, from 0.
   * @return The key of the extra toolbar.
   */
  public static String getToolbarKey(int index) {
    return "Extra_toolbar_" + index;
  }
}
