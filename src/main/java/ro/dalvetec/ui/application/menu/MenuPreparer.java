/*
 * Cleans a popup before it is shown in three passes: drop items whose ContextualAction is
 * unavailable, collapse separators, then drop a trailing one. Example: [separator, A, separator,
 * separator, B, separator] becomes [A, separator, B].
 */
package ro.dalvetec.ui.application.menu;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import ro.dalvetec.ecss.component.ui.actions.common.ContextualAction;
import ro.dalvetec.ui.application.PopupMenu;

/**
 * Prepares a popup menu before it is shown: items whose contextual action is not available in
 * the menu are removed, and so are the separators left at the start, at the end or next to
 * another separator.
 */
public class MenuPreparer {

  private MenuPreparer() {
  }

  /**
   * @param menu The menu to prepare.
   */
  public static void prepare(JPopupMenu menu) {
    // Only a PopupMenu knows its tag path; any other popup gets a null path.
    MenuContext context = new MenuContext(
        menu instanceof PopupMenu ? ((PopupMenu) menu).getMenuTagPath() : null);
    // Walking backwards keeps the indexes still to visit valid after a removal.
    for (int i = menu.getComponentCount() - 1; i >= 0; i--) {
      Component c = menu.getComponent(i);
      if (c instanceof JMenuItem) {
        Action a = ((JMenuItem) c).getAction();
        if (a instanceof ContextualAction && !((ContextualAction) a).isAvailable(context)) {
          menu.remove(i);
        }
      }
    }
    // Starting at true drops separators at the top.
    boolean lastWasSeparator = true;
    for (int i = 0; i < menu.getComponentCount(); i++) {
      boolean separator = menu.getComponent(i) instanceof JSeparator;
      if (separator && lastWasSeparator) {
        menu.remove(i);
        // The next component has moved into this index, so it is checked again.
        i--;
      } else {
        lastWasSeparator = separator;
      }
    }
    int last = menu.getComponentCount() - 1;
    if (last >= 0 && menu.getComponent(last) instanceof JSeparator) {
      menu.remove(last);
    }
  }
}
