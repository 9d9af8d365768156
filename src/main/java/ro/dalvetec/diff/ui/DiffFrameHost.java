/*
 * Lets the Compare Directories frame serve as the DirComparisonPanel that the drop listener fills.
 * Default methods map the panel's selectors and table onto the frame's own choosers and result
 * tree table, so the frame implements only the three getters.
 */
package ro.dalvetec.diff.ui;

import javax.swing.JTable;

import ro.dalvetec.diff.ui.copy.DiffTreeTable;
import ro.dalvetec.ui.DirectoryFileChooser;

/**
 * The Compare Directories frame as seen by its parts: the two directory choosers and the result
 * tree table; it is the {@link DirComparisonPanel} the drop listener fills.
 */
public interface DiffFrameHost extends DirComparisonPanel {

  /**
   * @return The chooser of the left directory.
   */
  DirectoryFileChooser getLeftChooser();

  /**
   * @return The chooser of the right directory.
   */
  DirectoryFileChooser getRightChooser();

  /**
   * @return The result tree table.
   */
  DiffTreeTable getTreeTable();

  @Override
  default DirectoryFileChooser getLeftSelector() {
    return getLeftChooser();
  }

  @Override
  default DirectoryFileChooser getRightSelector() {
    return getRightChooser();
  }

  @Override
  default JTable getTable() {
    return getTreeTable();
  }
}
