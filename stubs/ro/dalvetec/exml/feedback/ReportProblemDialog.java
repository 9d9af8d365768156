/*
 * Stands in for the "Report problem" dialog, which sends a problem report to the maker's report
 * server (an outside server, not rebuilt). This plain dialog shows the description and the error
 * text the caller gives it, with the thread stacks, so they can be copied; it sends nothing.
 */
package ro.dalvetec.exml.feedback;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The problem report dialog.
 */
@SuppressWarnings("serial")
public class ReportProblemDialog extends JDialog {

  /**
   * The instance.
   */
  private static ReportProblemDialog instance;

  /**
   * The description written by the user.
   */
  private final JTextArea description = new JTextArea(6, 60);

  /**
   * The error text and the thread stacks.
   */
  private final JTextArea details = new JTextArea(12, 60);

  /**
   * Builds the dialog.
   */
  private ReportProblemDialog() {
    super((Frame) null, "Report problem", true);
    details.setEditable(false);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        new JScrollPane(description), new JScrollPane(details));
    getContentPane().add(split, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton close = new JButton("Close");
    close.addActionListener(e -> setVisible(false));
    buttons.add(close);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /**
   * @return The instance.
   */
  public static synchronized ReportProblemDialog getInstance() {
    if (instance == null) {
      instance = new ReportProblemDialog();
    }
    return instance;
  }

  /**
   * @param message The error text.
   * @param threadStackTraces The stacks of the threads when the error happened, may be
   * <code>null</code>.
   */
  public void setExceptionMessage(String message, Map<Thread, StackTraceElement[]> threadStackTraces) {
    StringBuilder sb = new StringBuilder(message != null ? message : "");
    if (threadStackTraces != null) {
      for (Map.Entry<Thread, StackTraceElement[]> entry : threadStackTraces.entrySet()) {
        sb.append("\n\n\"").append(entry.getKey().getName()).append('"');
        for (StackTraceElement element : entry.getValue()) {
          sb.append("\n\tat ").append(element);
        }
      }
    }
    details.setText(sb.toString());
    details.setCaretPosition(0);
  }

  /**
   * @param text The first text of the description.
   */
  public void setDescriptionText(String text) {
    description.setText(text);
  }
}
