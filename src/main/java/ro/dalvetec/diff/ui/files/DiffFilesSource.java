/*
 * Shows a bar with the two compared files side by side and a status line below them. Callers push
 * new values through setFiles and updateStatus. Empty or missing values are shown as a single
 * space.
 */
package ro.dalvetec.diff.ui.files;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.exml.editor.EditorStatus;

/**
 * The bar above a files comparison showing the compared files, and the status line of the
 * comparison.
 */
public class DiffFilesSource extends JPanel {

  /**
   * A single space is used instead of an empty string so that each label keeps a line's height
   * while it has nothing to show.
   */
  private final JLabel leftLabel = new JLabel(" ");
  private final JLabel rightLabel = new JLabel(" ");
  private final JLabel statusLabel = new JLabel(" ");

  /**
   * Constructor.
   */
  public DiffFilesSource() {
    super(new BorderLayout());
    // One row with two columns and a 5-pixel horizontal gap, so the left and right names always
    // get equal widths.
    JPanel files = new JPanel(new GridLayout(1, 2, 5, 0));
    files.add(leftLabel);
    files.add(rightLabel);
    add(files, BorderLayout.CENTER);
    add(statusLabel, BorderLayout.SOUTH);
  }

  /**
   * Shows the compared files.
   *
   * @param leftTitle The left title, or <code>null</code> for the location.
   * @param left The left location.
   * @param rightTitle The right title, or <code>null</code> for the location.
   * @param right The right location.
   */
  public void setFiles(String leftTitle, URL left, String rightTitle, URL right) {
    leftLabel.setText(text(leftTitle, left));
    rightLabel.setText(text(rightTitle, right));
    // The tooltip always shows the full location, even when a title replaces it in the label.
    leftLabel.setToolTipText(left != null ? left.toString() : null);
    rightLabel.setToolTipText(right != null ? right.toString() : null);
  }

  private static String text(String title, URL url) {
    if (title != null) {
      return title;
    }
    // Without a title only the path of the URL is shown; for example, a file location ending in
    // /docs/a.xml shows as /docs/a.xml. A missing location shows a space.
    return url != null ? url.getPath() : " ";
  }

  /**
   * Shows the status of the comparison.
   *
   * @param status The status.
   */
  public void updateStatus(EditorStatus status) {
    String description = status != null ? status.getDescription() : null;
    // A null status, a null description and an empty description all clear the line to a single
    // space.
    statusLabel.setText(description != null && !description.isEmpty() ? description : " ");
  }

  /**
   * @return The text of the status line.
   */
  public String getStatusText() {
    return statusLabel.getText();
  }
}
