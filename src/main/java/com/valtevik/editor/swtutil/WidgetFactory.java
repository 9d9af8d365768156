/*
 * Gathers static SWT helpers shared by the plugin's dialogs and pages. getDisplay picks the
 * display, runInUIThread dispatches work onto its thread, and getShell picks a parent for dialogs
 * such as the error box. The remaining factories create configured buttons and labels. The two
 * install methods attach listeners to a tree: one sets hover tooltips from a CellTextProvider,
 * shortening them with cut. The other keeps typed characters and a timestamp per tree and selects
 * the first expanded item whose search text matches.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.dalvetec.i18n.I18nManager;

/**
 * Creates the common SWT widgets of the plugin's dialogs and pages, and helps with the UI thread,
 * error messages, menus, cell tooltips and type-ahead search in trees.
 */
public class WidgetFactory {

  /**
   * The delay after which typed characters start a new search, in milliseconds.
   */
  private static final long SEARCH_RESET_DELAY = 1000;

  /**
   * Private constructor.
   */
  private WidgetFactory() {
  }

  /**
   * @return The display of the UI thread.
   */
  private static Display getDisplay() {
    // Off the UI thread there is no current display, so the default display is used instead.
    Display d = Display.getCurrent();
    return d != null ? d : Display.getDefault();
  }

  /**
   * Runs a task on the UI thread: at once when called on it, later otherwise.
   *
   * @param runnable The task.
   */
  public static void runInUIThread(Runnable runnable) {
    Display d = getDisplay();
    // Running inline on the UI thread keeps calls made from it synchronous; from any other thread
    // the task is queued and this method returns before it runs.
    if (d.getThread() == Thread.currentThread()) {
      runnable.run();
    } else {
      d.asyncExec(runnable);
    }
  }

  /**
   * @return The active shell, or the first open shell, or <code>null</code>.
   */
  public static Shell getShell() {
    Display d = getDisplay();
    Shell shell = d.getActiveShell();
    // With no active shell, for example while the application window is not focused, the first
    // visible and undisposed shell is used; the result is still null if there is none.
    if (shell == null) {
      for (Shell s : d.getShells()) {
        if (!s.isDisposed() && s.isVisible()) {
          shell = s;
          break;
        }
      }
    }
    return shell;
  }

  /**
   * Shows an error message.
   *
   * @param message The message.
   */
  public static void showErrorMessage(String message) {
    // Safe to call from any thread because the dialog is opened through runInUIThread; the title
    // is looked up through the translator under the key "Error".
    runInUIThread(() -> MessageDialog.openError(getShell(), I18nManager.getTranslator().getString("Error"), message));
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A new radio button.
   */
  public static Button createRadioButton(Composite parent, String text) {
    Button b = new Button(parent, SWT.RADIO);
    b.setText(text);
    return b;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A new check box.
   */
  public static Button createCheckBox(Composite parent, String text) {
    Button b = new Button(parent, SWT.CHECK);
    b.setText(text);
    return b;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A new push button.
   */
  public static Button createPushButton(Composite parent, String text) {
    Button b = new Button(parent, SWT.PUSH);
    b.setText(text);
    return b;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A new label.
   */
  public static Label createLabel(Composite parent, String text) {
    Label l = new Label(parent, SWT.NONE);
    l.setText(text);
    return l;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A new label that wraps its text.
   */
  public static Label createWrappedLabel(Composite parent, String text) {
    Label l = new Label(parent, SWT.WRAP);
    l.setText(text);
    return l;
  }

  /**
   * Creates a bold section title spanning columns of a grid layout.
   *
   * @param parent The parent, with a grid layout.
   * @param text The title.
   * @param span The number of columns spanned.
   * @return The label.
   */
  public static Label createSectionLabel(Composite parent, String text, int span) {
    Label l = new Label(parent, SWT.NONE);
    l.setText(text);
    // The bold bit is added to each font data of the label's current font, and a new Font is then
    // built from that data.
    FontData[] data = l.getFont().getFontData();
    for (FontData fd : data) {
      fd.setStyle(fd.getStyle() | SWT.BOLD);
    }
    Font bold = new Font(l.getDisplay(), data);
    l.setFont(bold);
    // The font is created here and nothing else frees it, so it is disposed together with the
    // label.
    l.addDisposeListener(e -> bold.dispose());
    // Fills the row horizontally across span grid columns, with a 5 pixel gap above the title.
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.horizontalSpan = span;
    gd.verticalIndent = 5;
    l.setLayoutData(gd);
    return l;
  }

  /**
   * Updates the enabled state and text of the actions of a menu.
   *
   * @param menu The menu.
   */
  public static void updateMenu(MenuManager menu) {
    // Only action items are refreshed, so their enabled state and text follow the actions; the
    // manager is then forced to update the menu itself.
    for (IContributionItem item : menu.getItems()) {
      if (item instanceof ActionContributionItem) {
        item.update();
      }
    }
    menu.update(true);
  }

  /**
   * Shows the full text of the hovered cell of a tree as the tooltip, cut at the most characters
   * of its column.
   *
   * @param viewer A tree viewer.
   * @param provider Gives the cell text.
   */
  public static void installCellTextSupport(ColumnViewer viewer, CellTextProvider provider) {
    Control control = viewer.getControl();
    // Viewers whose control is not a Tree get no tooltips, and nothing is reported.
    if (!(control instanceof Tree)) {
      return;
    }
    Tree tree = (Tree) control;
    tree.addListener(SWT.MouseHover, (Event e) -> {
      Point p = new Point(e.x, e.y);
      TreeItem item = tree.getItem(p);
      String tip = null;
      if (item != null) {
        // A tree with no columns reports a count of 0 but still shows column 0, so at least one
        // column is checked.
        int columns = Math.max(1, tree.getColumnCount());
        for (int c = 0; c < columns; c++) {
          // The first column whose cell bounds contain the mouse point gives the tooltip text.
          if (item.getBounds(c).contains(p)) {
            tip = cut(provider.getCellText(item.getData(), c), provider.getMaxLength(c), provider.getSeparators(c));
            break;
          }
        }
      }
      // A null tip, when the mouse is not over a cell, clears any earlier tooltip.
      tree.setToolTipText(tip);
    });
  }

  /**
   * Cuts a text to a length, after the last separator before the length when separators are
   * given, and adds "...".
   *
   * @param text The text.
   * @param max The most characters kept.
   * @param separators The characters to cut after, <code>null</code> to cut anywhere.
   * @return The text, cut.
   */
  static String cut(String text, int max, char[] separators) {
    // Null text and text no longer than max are returned unchanged.
    if (text == null || text.length() <= max) {
      return text;
    }
    int at = max;
    if (separators != null) {
      // Scans backward from index max - 1 for a separator and keeps it in the result. For example,
      // "a.b.cdef" with max 5 and '.' as separator stops at index 3 and gives "a.b...."; with no
      // separator it gives "a.b.c...". If no separator is found the cut stays at max, and the
      // result may be up to max + 3 characters long.
      for (int i = max - 1; i > 0; i--) {
        if (new String(separators).indexOf(text.charAt(i)) != -1) {
          at = i + 1;
          break;
        }
      }
    }
    return text.substring(0, at) + "...";
  }

  /**
   * Selects, as the user types, the first visible element whose search text holds the typed
   * characters (typing resumes after a pause of a second).
   *
   * @param viewer The tree viewer.
   * @param plugin Gives the search text of the elements.
   */
  public static void installSearch(TreeViewer viewer, SearchPlugin plugin) {
    // The typed text and the time of the last key belong to this tree's listener; the time sits in
    // an array because the lambda can only capture effectively final locals.
    StringBuilder typed = new StringBuilder();
    long[] last = new long[1];
    viewer.getTree().addListener(SWT.KeyDown, (Event e) -> {
      // The plugin can map a key code to characters first; when it returns null, the event's own
      // character is used.
      char[] chars = plugin.getTypedChars(e.keyCode);
      if (chars == null) {
        // Keys with no character or a control character, such as arrows or Enter, leave the search
        // untouched and keep their normal effect.
        if (e.character == 0 || Character.isISOControl(e.character)) {
          return;
        }
        chars = new char[] {e.character};
      }
      long now = System.currentTimeMillis();
      // A gap of more than a second starts a new search: typing "ab", pausing 1.2 s and then "c"
      // searches for "c" alone.
      if (now - last[0] > SEARCH_RESET_DELAY) {
        typed.setLength(0);
      }
      last[0] = now;
      typed.append(chars);
      // Both sides are lowercased, so matching is a case-insensitive substring test against the
      // search text of column 0.
      String search = typed.toString().toLowerCase();
      for (TreeItem item : visibleItems(viewer.getTree().getItems(), new java.util.ArrayList<TreeItem>())) {
        String text = plugin.getSearchText(item.getData(), 0);
        if (text != null && text.toLowerCase().contains(search)) {
          viewer.getTree().setSelection(item);
          // Passing the widget's new selection back through the viewer with reveal scrolls the
          // item into view, and viewer selection listeners see the change.
          viewer.setSelection(viewer.getSelection(), true);
          // Consumes the key only on a match, so the tree's own key handling does not also act on
          // it; without a match the key goes through as usual.
          e.doit = false;
          break;
        }
      }
    });
  }

  /**
   * @return The items shown (expanded), in order.
   */
  private static java.util.List<TreeItem> visibleItems(TreeItem[] items, java.util.List<TreeItem> into) {
    for (TreeItem item : items) {
      // Items without data are skipped, but their expanded children are still walked.
      if (item.getData() != null) {
        into.add(item);
      }
      // Collapsed subtrees are never entered, so matches hidden inside them are not selected.
      if (item.getExpanded()) {
        visibleItems(item.getItems(), into);
      }
    }
    return into;
  }
}
