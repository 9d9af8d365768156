/*
 * Shows lists of positioned results in tabs keyed by title, acting as the workspace's results
 * manager. setResults copies the results and builds a list for the tab on the event dispatch
 * thread, replacing any tab with the same title. Selection and double-click events go to the
 * handlers registered for that title, and a double click opens the result's document when no
 * handler takes it. A popup offers the quick fixes of validation problems and an HTML report of
 * the tab, and the handler table is the only state shared across tabs.
 */
package ro.dalvetec.exml;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ValidationProblemDPI;
import ro.dalvetec.exml.workspace.api.results.ResultsManager;
import ro.dalvetec.exml.workspace.api.results.ResultsTabEvent;
import ro.dalvetec.exml.workspace.api.results.ResultsTabEvent.ResultsTabEventType;
import ro.dalvetec.exml.workspace.api.results.ResultsTabEventHandler;
import ro.dalvetec.quickfix.IQuickFix;

/**
 * The Results view: one tab of results for each title. A double click on a result passes it to
 * the event handlers of its tab, or opens its document when none handles it.
 */
public class ResultsView extends JTabbedPane implements ResultsManager {
  private static final long serialVersionUID = 1L;

  /**
   * The event handlers, by tab title.
   */
  private final Map<String, List<ResultsTabEventHandler>> handlers = new ConcurrentHashMap<>();

  @Override
  public void setResults(String title, List<? extends DocumentPositionedInfo> results,
      ResultType type) {
    // Copied at once, so later changes to the caller's list do not reach the tab; null results
    // give an empty tab.
    List<DocumentPositionedInfo> copy = results != null ? new ArrayList<>(results) : new ArrayList<>();
    // All Swing work is in this runnable, which runs at once on the event dispatch thread or is
    // posted to it otherwise, so setResults can be called from any thread.
    Runnable show = () -> {
      DefaultListModel<DocumentPositionedInfo> model = new DefaultListModel<>();
      copy.forEach(model::addElement);
      JList<DocumentPositionedInfo> list = new JList<>(model);
      // Each cell shows the describe text through a fresh default renderer, rather than the
      // result's toString.
      list.setCellRenderer((l, value, index, selected, focus) -> new javax.swing.DefaultListCellRenderer()
          .getListCellRendererComponent(l, describe(value), index, selected, focus));
      list.addListSelectionListener(e -> {
        // Events while the selection is still adjusting, or when it has been cleared, are not
        // passed on.
        if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
          fireEvent(title, new ResultsTabEvent(ResultsTabEventType.SELECTION_CHANGED, list.getSelectedValue()));
        }
      });
      // The context menu: the quick fixes of the problem under the mouse, and the listed problems
      // saved as an HTML report.
      javax.swing.Action saveAsHtml = new ro.dalvetec.ui.application.action.ApplicationAction(null,
          "Save_results_as_html_report", "Results", true) {
        @Override
        protected void exe(java.awt.event.ActionEvent e) {
          // The report covers the copy this tab was built from, whatever is selected.
          saveAsHtml(copy);
        }
      };
      list.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          // Checked on both press and release, because the popup trigger comes on one or the other
          // depending on the platform.
          showPopup(list, e, saveAsHtml);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          showPopup(list, e, saveAsHtml);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
          DocumentPositionedInfo item = list.getSelectedValue();
          // The handlers are asked first; the document opens only when none of them reports the
          // event handled and the result has a system ID.
          if (e.getClickCount() == 2 && item != null
              && !fireEvent(title, new ResultsTabEvent(ResultsTabEventType.DEFAULT_ACTION, item))
              && item.getSystemID() != null) {
            try {
              // The system ID must be a full URL; a malformed one is reported, not opened.
              Application.getInstance().openInEditor(new URL(item.getSystemID()));
            } catch (MalformedURLException ex) {
              Application.getInstance().showErrorMessage(ex);
            }
          }
        }
      });
      // A title already shown keeps its tab place and gets the new list, while a new title is
      // appended as the last tab; either way the tab is selected and the Results view is shown.
      int index = indexOfTab(title);
      if (index == -1) {
        addTab(title, new JScrollPane(list));
        index = getTabCount() - 1;
      } else {
        setComponentAt(index, new JScrollPane(list));
      }
      setSelectedIndex(index);
      Application.getInstance().showDockableView("Results", false);
    };
    if (SwingUtilities.isEventDispatchThread()) {
      show.run();
    } else {
      SwingUtilities.invokeLater(show);
    }
  }

  /**
   * On a popup trigger, offers the quick fixes of the validation problem under the mouse, then the
   * other actions of the list.
   *
   * @param list The list of results.
   * @param e The mouse event.
   * @param actions The other actions.
   */
  private static void showPopup(JList<DocumentPositionedInfo> list, MouseEvent e, javax.swing.Action... actions) {
    if (!e.isPopupTrigger()) {
      return;
    }
    int index = list.locationToIndex(e.getPoint());
    JPopupMenu menu = new JPopupMenu();
    // Quick fixes are offered only for a validation problem with a non-null fix list; the row is
    // selected first, so the popup and the selection agree.
    if (index != -1 && list.getModel().getElementAt(index) instanceof ValidationProblemDPI
        && ((ValidationProblemDPI) list.getModel().getElementAt(index)).getQuickFixes() != null) {
      list.setSelectedIndex(index);
      for (IQuickFix fix : ((ValidationProblemDPI) list.getModel().getElementAt(index)).getQuickFixes()) {
        menu.add(new JMenuItem(fix.getName())).addActionListener(a -> {
          try {
            fix.performFix();
          } catch (RuntimeException ex) {
            Application.getInstance().showErrorMessage(ex);
          }
        });
      }
      menu.addSeparator();
    }
    for (javax.swing.Action action : actions) {
      menu.add(action);
    }
    menu.show(list, e.getX(), e.getY());
  }

  /**
   * Saves results as an HTML report, one section for each file, in the file the user chooses.
   *
   * @param results The results.
   */
  private void saveAsHtml(List<DocumentPositionedInfo> results) {
    javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
    if (chooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
      // A LinkedHashMap keeps the files in the order they first appear; results without a system
      // ID are grouped under the text null.
      Map<String, List<DocumentPositionedInfo>> byFile = new java.util.LinkedHashMap<>();
      for (DocumentPositionedInfo info : results) {
        byFile.computeIfAbsent(String.valueOf(info.getSystemID()), k -> new ArrayList<>()).add(info);
      }
      try {
        // Files.writeString writes UTF-8 and replaces an existing file with the same name.
        java.nio.file.Files.writeString(chooser.getSelectedFile().toPath(),
            ro.dalvetec.exml.editor.results.HtmlReportBuilder.buildReport(byFile));
      } catch (java.io.IOException ex) {
        Application.getInstance().showErrorMessage(ex);
      }
    }
  }

  /**
   * @param info A result.
   * @return Its text in the list: the message, then the file, line and column.
   */
  private static String describe(DocumentPositionedInfo info) {
    StringBuilder text = new StringBuilder(String.valueOf(info.getMessage()));
    if (info.getSystemID() != null) {
      text.append("  [").append(info.getSystemID());
      if (info.getLine() > 0) {
        text.append(" ").append(info.getLine()).append(":").append(info.getColumn());
      }
      text.append("]");
    }
    return text.toString();
  }

  /**
   * @param title The tab title.
   * @param event The event.
   * @return <code>true</code> if a handler handled it.
   */
  private boolean fireEvent(String title, ResultsTabEvent event) {
    boolean handled = false;
    // Every handler is called, even after one has handled the event, because |= does not stop
    // early; with no handlers the result is false.
    for (ResultsTabEventHandler handler : handlers.getOrDefault(title, List.of())) {
      handled |= handler.handleEvent(event);
    }
    return handled;
  }

  /**
   * @param title The tab title.
   * @return The text of the results of the tab, one line each, empty if there is no such tab.
   */
  public List<String> getResultLines(String title) {
    List<String> lines = new ArrayList<>();
    int index = indexOfTab(title);
    if (index != -1) {
      // Relies on every tab holding the scroll pane and list that setResults puts there.
      @SuppressWarnings("unchecked")
      JList<DocumentPositionedInfo> list =
          (JList<DocumentPositionedInfo>) ((JScrollPane) getComponentAt(index)).getViewport().getView();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        lines.add(describe(list.getModel().getElementAt(i)));
      }
    }
    return lines;
  }

  @Override
  public void addEventHandler(String title, ResultsTabEventHandler handler) {
    // Copy-on-write lists let fireEvent iterate while handlers are added or removed; the same
    // handler added twice is called twice.
    handlers.computeIfAbsent(title, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  @Override
  public void removeEventHandler(String title, ResultsTabEventHandler handler) {
    // An unknown title or handler changes nothing, and an emptied list stays in the table.
    List<ResultsTabEventHandler> list = handlers.get(title);
    if (list != null) {
      list.remove(handler);
    }
  }
}
