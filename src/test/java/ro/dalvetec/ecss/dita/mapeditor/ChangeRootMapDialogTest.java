/*
 * Opens the change-root-map dialog twice on the Swing event thread and checks the return value and
 * the keys.context option. Before each opening it starts a one-shot Swing Timer that acts on the
 * dialog once it shows. The timer must start before showForContext, because that call returns only
 * when the dialog closes. The timer's event runs while the modal dialog is open.
 */
package ro.dalvetec.ecss.dita.mapeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.options.Options;

/**
 * The change-root-map dialog.
 */
public class ChangeRootMapDialogTest {

  /**
   * Picking another root map and pressing OK changes "keys.context"; Cancel changes nothing.
   */
  @Test
  public void testChooseRootMap() throws Exception {
    URL other = new URL("file:/maps/other.ditamap");
    MapEditorView view = (MapEditorView) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MapEditorView.class},
        (p, m, a) -> "getOpenUrls".equals(m.getName()) ? Collections.singletonList(other) : null);
    // Clearing the option first makes the later match with the chosen map a real change.
    Options.getInstance().setStringProperty("keys.context", "");

    // Index 0 holds the result of the OK run, index 1 that of the Cancel run.
    boolean[] changed = new boolean[2];
    SwingUtilities.invokeAndWait(() -> {
      ChangeRootMapDialog dialog = ChangeRootMapDialog.getInstance();
      close(dialog, true);
      changed[0] = dialog.showForContext(view);
      close(dialog, false);
      changed[1] = dialog.showForContext(view);
    });
    assertTrue(changed[0]);
    assertEquals(other.toExternalForm(), Options.getInstance().getStringProperty("keys.context"));
    assertFalse(changed[1]);
  }

  /**
   * Once the dialog shows, picks the last map and presses OK, or presses Cancel.
   */
  private static void close(ChangeRootMapDialog dialog, boolean ok) {
    // The 300 ms delay gives the dialog time to show before the combo is looked up.
    Timer timer = new Timer(300, e -> {
      if (ok) {
        JComboBox<?> combo = find(dialog.getContentPane());
        // The last item is taken, and the assertion expects it to be the map from getOpenUrls.
        combo.setSelectedIndex(combo.getItemCount() - 1);
        dialog.doOk();
      } else {
        dialog.doCancel();
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Depth-first search for the first JComboBox under the container; null when there is none.
   */
  private static JComboBox<?> find(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JComboBox) {
        return (JComboBox<?>) child;
      }
      // A match in a child's subtree is searched for again in order to return it, so that subtree
      // is walked twice.
      if (child instanceof Container && find((Container) child) != null) {
        return find((Container) child);
      }
    }
    return null;
  }
}
