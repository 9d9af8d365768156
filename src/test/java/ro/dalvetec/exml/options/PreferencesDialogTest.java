/*
 * Builds the Preferences dialog over an options map, edits text fields and a check box on three
 * pages, presses OK and reads the stored values back from the map. setText finds a field by the
 * text it shows, so the values put in the map beforehand also locate the fields. A second test
 * walks every page in the tree and checks the texts it shows.
 */
package ro.dalvetec.exml.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.options.OptionPane;
import ro.dalvetec.options.OptionsMap;

/**
 * The Preferences dialog: pages edited in the tree are written to the options on OK.
 */
public class PreferencesDialogTest {

  @Test
  public void okWritesTheEditedPages() throws Exception {
    OptionsMap map = new OptionsMap(false, null);
    // The starting values 50 and 3 differ from the values expected after OK, so each assertion
    // proves that the edit was applied.
    map.setIntegerProperty("undo.history.limit.v10.3", 50);
    map.setIntegerProperty("validate.auto.delay", 3);
    SwingUtilities.invokeAndWait(() -> {
      PreferencesDialog dialog = new PreferencesDialog(map);
      try {
        assertTrue(dialog.selectPane("key.editor.option.pane.group"));
        // Cleared undo history size: the default 200 is stored.
        setText(dialog.getTree().findPane("key.editor.option.pane.group").getEditorComponent(), "50", "");
        // A validation delay below 1 second becomes 1.
        assertTrue(dialog.selectPane(DocumentValidationOptionsPanel.PANE_KEY));
        setText(dialog.getTree().findPane(DocumentValidationOptionsPanel.PANE_KEY).getEditorComponent(), "3", "0");
        assertTrue(dialog.selectPane(MarkdownOptionPane.markdownPaneKey));
        List<Component> boxes = new ArrayList<>();
        collect(dialog.getTree().findPane(MarkdownOptionPane.markdownPaneKey).getEditorComponent(), JCheckBox.class, boxes);
        ((JCheckBox) boxes.get(0)).setSelected(true);
        // doOk writes the edited pages into map; the dialog is disposed in finally even if an
        // assertion fails.
        dialog.doOk();
      } finally {
        dialog.dispose();
      }
    });
    assertEquals(200, map.getIntegerProperty("undo.history.limit.v10.3"));
    assertEquals(1, map.getIntegerProperty("validate.auto.delay"));
    assertTrue(map.getBooleanProperty("md.enable.comments"));
  }

  /**
   * The page tree shows the pages under its hidden root, so a page can be clicked. Page titles
   * and the labels on the pages are texts, not message keys.
   */
  @Test
  public void treeShowsThePages() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      PreferencesDialog dialog = new PreferencesDialog(Options.getInstance());
      try {
        JTree tree = dialog.getTree();
        // More than ten rows with Global on the first row shows that the pages sit directly under
        // the hidden root.
        assertTrue(tree.getRowCount() > 10, "rows: " + tree.getRowCount());
        assertEquals("Global", tree.getPathForRow(0).getLastPathComponent().toString());
        // getRowCount is read again on each pass, so rows added by expandRow are visited too and
        // every page is checked.
        for (int row = 0; row < tree.getRowCount(); row++) {
          tree.expandRow(row);
          Object page = tree.getPathForRow(row).getLastPathComponent();
          List<Component> labels = new ArrayList<>();
          collect(((OptionPane) page).getEditorComponent(), JLabel.class, labels);
          collect(((OptionPane) page).getEditorComponent(), AbstractButton.class, labels);
          for (Object text : labels.stream().map(c -> c instanceof JLabel ? ((JLabel) c).getText()
              : ((AbstractButton) c).getText()).toArray()) {
            // An underscore in a page name or in a label or button text counts as an unresolved
            // message key; the page and the text form the failure message.
            assertFalse((page + " " + text).contains("_"), page + " " + text);
          }
        }
      } finally {
        dialog.dispose();
      }
    });
  }

  private static void setText(Component root, String from, String to) {
    List<Component> fields = new ArrayList<>();
    collect(root, JTextField.class, fields);
    // Every field showing from is set to to, not only the first one.
    for (Component f : fields) {
      if (from.equals(((JTextField) f).getText())) {
        ((JTextField) f).setText(to);
      }
    }
  }

  private static void collect(Component c, Class<?> type, List<Component> out) {
    // c itself is included and matches are added in depth-first order, the order the callers rely
    // on when they take the first box.
    if (type.isInstance(c)) {
      out.add(c);
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        collect(k, type, out);
      }
    }
  }
}
