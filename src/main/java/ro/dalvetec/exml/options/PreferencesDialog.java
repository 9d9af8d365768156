/*
 * Shows the option pages as a tree on the left and the selected page in a card panel on the right.
 * Selecting a tree node calls showPane, which adds a page's editor component to the cards the
 * first time and records the page in shown. doOk, doCancel and the reset handler walk that list
 * only, so pages never opened are neither applied, discarded nor reset. The nested Navigator
 * builds the dialog on the global options, selects the requested page or else the first row, then
 * shows the dialog.
 */
package ro.dalvetec.exml.options;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.options.OptionPane;
import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeContainer;
import ro.dalvetec.options.OptionsTreeModel;
import ro.dalvetec.options.OptionsTreeNode;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.options.TreeSettings;
import ro.dalvetec.ui.application.JBaseDialog;

/**
 * The Preferences dialog: the tree of the option pages on the left, the selected page on the
 * right. OK writes the values of every page that was shown to the options; Cancel drops them.
 * It is the navigator that opens the preferences for the application menus.
 */
public class PreferencesDialog extends JBaseDialog {

  /**
   * The options shown.
   */
  private final NotifyableMap options;
  /**
   * The tree of the pages.
   */
  private final OptionsTree tree;
  /**
   * Holds the components of the pages shown.
   */
  private final JPanel pages = new JPanel(new CardLayout());
  /**
   * The pages already added to {@link #pages}.
   */
  private final List<OptionPane> shown = new ArrayList<OptionPane>();

  /**
   * Constructor.
   *
   * @param options The options shown, usually the global options.
   */
  public PreferencesDialog(NotifyableMap options) {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    this.options = options;
    setTitleTag("Preferences");
    // Key changes need no action here because each page reads the options again when it is shown.
    // A reset restores defaults only on the pages already in shown.
    OptionsChangeHandler changeHandler = new OptionsChangeHandler() {
      @Override
      public void onKeysChanged(String[] keys, String namespace, boolean merge) {
        // The pages read the options again when they are shown.
      }

      @Override
      public void onReset() {
        for (OptionPane pane : shown) {
          pane.restoreDefaultOptions();
        }
      }
    };
    // The tree is built over an empty OptionsTreeModel with the dialog's options and the handler
    // above, so resets it reports reach the shown pages.
    tree = new OptionsTree(new OptionsTreeModel(), options, changeHandler, new TreeSettings(false));
    tree.addTreeSelectionListener(e -> {
      TreePath path = e.getNewLeadSelectionPath();
      // Only nodes that are OptionPane instances switch the card. Clearing the selection gives a
      // null path, which leaves the current page in place.
      if (path != null && path.getLastPathComponent() instanceof OptionPane) {
        showPane((OptionPane) path.getLastPathComponent());
      }
    });
    // Both sides scroll, with the divider 230 pixels from the left; pack then lays the dialog out
    // at its preferred 850 by 600 size.
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(pages));
    split.setDividerLocation(230);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(split, BorderLayout.CENTER);
    setPreferredSize(new Dimension(850, 600));
    pack();
  }

  /**
   * @return The tree of the pages.
   */
  public OptionsTree getTree() {
    return tree;
  }

  /**
   * Shows a page on the right.
   *
   * @param pane The page.
   */
  public void showPane(OptionPane pane) {
    // Group nodes have no page of their own, so selecting one keeps the current card.
    if (pane instanceof OptionsTreeNode && ((OptionsTreeNode) pane).isGroup()) {
      return;
    }
    // The card name comes from the identity hash in hex, so each page object gets its own card
    // whatever its key or equals. For example, a hash of 255 gives the name ff.
    String id = Integer.toHexString(System.identityHashCode(pane));
    // A page's component is added to the cards only once; later selections only switch to its
    // card.
    if (!shown.contains(pane)) {
      pages.add(pane.getEditorComponent(), id);
      shown.add(pane);
    }
    ((CardLayout) pages.getLayout()).show(pages, id);
  }

  /**
   * Selects the page with a key.
   *
   * @param key The key of the page.
   * @return <code>true</code> if the page was found.
   */
  public boolean selectPane(String key) {
    // Finds the page by key in the tree, then finds its path in the model. Selecting that path
    // fires the listener above, which shows the page.
    OptionPane pane = tree.findPane(key);
    if (pane != null) {
      TreePath path = ((OptionsTreeModel) tree.getModel()).findPath(pane);
      if (path != null) {
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
      }
    }
    return false;
  }

  @Override
  public void doOk() {
    // Pages apply their changes in the order they were first shown, before the base class closes
    // the dialog.
    for (OptionPane pane : shown) {
      pane.applyChanges();
    }
    super.doOk();
  }

  @Override
  public void doCancel() {
    // Pages discard their edits in the order they were first shown. Pages never shown are left
    // alone.
    for (OptionPane pane : shown) {
      pane.discardChanges();
    }
    super.doCancel();
  }

  @Override
  public String getHelpPageID() {
    return "preferences";
  }

  /**
   * Opens the preferences dialog for the application menus.
   */
  public static class Navigator implements ResourceNavigator.Navigator {
    @Override
    public void show(Component parent, String[] paneKeys, String selected) {
      PreferencesDialog dialog = new PreferencesDialog(Options.getInstance());
      // Picks the page to open: selected wins, else the first of paneKeys, else none. For example,
      // selected null with paneKeys {"a","b"} gives "a".
      String first = selected != null ? selected : paneKeys != null && paneKeys.length > 0 ? paneKeys[0] : null;
      // With no key, or a key that matches no page, the first tree row is selected, so a row is
      // selected when the dialog opens.
      if (first == null || !dialog.selectPane(first)) {
        dialog.tree.setSelectionRow(0);
      }
      dialog.setLocationRelativeTo(parent);
      dialog.setVisible(true);
    }
  }
}
