/*
 * Inserts each new item in text order inside the last group, the items after the last separator;
 * earlier groups are never reordered.
 */
package ro.dalvetec.ui.application.menu;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu that can keep its items sorted by their text. Separators split the menu into groups
 * sorted on their own.
 */
public class SortMenu extends JMenu {

  /**
   * Compares item texts, <code>null</code> to keep the order items are added in.
   */
  private final Comparator<String> comparator;

  /**
   * Constructor.
   *
   * @param text The text of the menu.
   * @param comparator Compares the item texts, <code>null</code> to keep the order items are
   *          added in.
   */
  public SortMenu(String text, Comparator<String> comparator) {
    super(text);
    this.comparator = comparator;
  }

  /**
   * Adds an item at its sorted place in the last group.
   */
  @Override
  public JMenuItem add(JMenuItem item) {
    // Without a comparator or a text the item simply goes at the end.
    if (comparator == null || item.getText() == null) {
      return super.add(item);
    }
    int count = getMenuComponentCount();
    int index = count;
    // Walk back over the last group, to the first item that sorts after the new one.
    for (int i = count - 1; i >= 0; i--) {
      Component c = getMenuComponent(i);
      // A separator or other non-item ends the group.
      if (!(c instanceof JMenuItem)) {
        break;
      }
      String text = ((JMenuItem) c).getText();
      // Only strictly greater texts are passed, so an item goes after equal ones. Example: group
      // [Apple, Cherry] plus Banana: Cherry is greater, so index 1; Apple is not, so stop; Banana
      // lands at 1.
      if (text != null && comparator.compare(text, item.getText()) > 0) {
        index = i;
      } else {
        break;
      }
    }
    return index == count ? super.add(item) : insert(item, index);
  }
}
