/*
 * Builds a modal OK/Cancel dialog with one check box per hidable bar of the bar manager. A box is
 * checked when its bar is shown, and the bar the dialog was opened for appears in bold. On OK,
 * each listed bar is shown or hidden to match its box, and then the layout state is saved. On
 * Cancel or when the window is closed, nothing changes. Bars that are not hidable are never
 * listed, so the dialog never changes them.
 */
package ro.dalvetec.exml.layout.toolbars.configure;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.jidesoft.action.DockableBar;
import com.jidesoft.action.DockableBarManager;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.layout.DockingLayoutManager;
import ro.dalvetec.exml.layout.toolbars.ToolbarRegistry;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Configures the toolbars of a perspective: which of them are shown.
 */
public class ConfigureToolbarsDialog {
  private static final Translator messages = I18nManager.getTranslator();
  /**
   * One shared instance that holds no state; each show call builds fresh components.
   */
  private static final ConfigureToolbarsDialog INSTANCE = new ConfigureToolbarsDialog();

  private ConfigureToolbarsDialog() {
  }

  /**
   * @return The dialog.
   */
  public static ConfigureToolbarsDialog getInstance() {
    return INSTANCE;
  }

  /**
   * Shows the dialog and applies the choices: the chosen bars are shown, the others hidden,
   * and the layout of the perspective is saved.
   *
   * @param barManager The manager of the bars.
   * @param registry The contents of the toolbars.
   * @param layoutManager The layout manager.
   * @param perspectiveTitle The title of the perspective.
   * @param perspectiveIndex The perspective index.
   * @param selectedKey The key of the bar the dialog was asked for, may be <code>null</code>.
   */
  public void show(DockableBarManager barManager, ToolbarRegistry registry,
      DockingLayoutManager layoutManager, String perspectiveTitle, int perspectiveIndex,
      String selectedKey) {
    // Keyed by bar key and insertion-ordered, so the choices are applied in the same order the
    // boxes are listed.
    Map<String, JCheckBox> boxes = new LinkedHashMap<>();
    JPanel list = new JPanel(new GridLayout(0, 1));
    for (DockableBar bar : barManager.getAllDockableBars()) {
      if (bar.isHidable()) {
        // The box is labelled with the bar's title, or with its key when the bar has no title, and
        // starts checked when the bar is not hidden.
        JCheckBox box = new JCheckBox(bar.getTitle() != null ? bar.getTitle() : bar.getKey(), !bar.isHidden());
        if (bar.getKey().equals(selectedKey)) {
          box.setFont(box.getFont().deriveFont(java.awt.Font.BOLD));
        }
        boxes.put(bar.getKey(), box);
        list.add(box);
      }
    }
    JPanel content = new JPanel(new BorderLayout());
    content.add(new JScrollPane(list), BorderLayout.CENTER);
    // showConfirmDialog blocks until the user answers. Closing the window returns CLOSED_OPTION,
    // which is handled like Cancel.
    int answer = JOptionPane.showConfirmDialog(Application.getInstance().getParentFrame(), content,
        messages.getString("Configure_toolbars") + " - " + perspectiveTitle, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      for (Map.Entry<String, JCheckBox> e : boxes.entrySet()) {
        if (e.getValue().isSelected()) {
          barManager.showDockableBar(e.getKey());
        } else {
          barManager.hideDockableBar(e.getKey());
        }
      }
      // The layout is saved only after every bar has been updated, so the stored layout reflects
      // the whole choice.
      layoutManager.saveLayoutState();
    }
  }
}
