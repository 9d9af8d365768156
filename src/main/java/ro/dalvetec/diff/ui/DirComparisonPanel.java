package ro.dalvetec.diff.ui;

import javax.swing.JTable;

import ro.dalvetec.ui.DirectoryFileChooser;

/**
 * A panel comparing two directories, as seen by the drop listener: the two directory selectors
 * and the result table.
 */
public interface DirComparisonPanel {

  /**
   * @return The selector of the left directory.
   */
  DirectoryFileChooser getLeftSelector();

  /**
   * @return The selector of the right directory.
   */
  DirectoryFileChooser getRightSelector();

  /**
   * @return The result table.
   */
  JTable getTable();
}
