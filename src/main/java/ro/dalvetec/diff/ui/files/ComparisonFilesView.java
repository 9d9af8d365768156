/*
 * Builds a ready-to-use comparison panel. It passes the owner, comparison kind and text mode to
 * the superclass, then calls installFilesSource once the superclass constructor has finished.
 */
package ro.dalvetec.diff.ui.files;

import java.awt.Frame;

import ro.dalvetec.diff.DiffType;

/**
 * The files comparison panel used by the Compare Files window, the merge dialog and the
 * comparison editors.
 */
public class ComparisonFilesView extends ComparisonPanel {

  /**
   * Constructor.
   *
   * @param owner The owner frame, may be <code>null</code>.
   * @param diffType The kind of comparison.
   * @param textMode <code>true</code> to compare in text editors.
   */
  public ComparisonFilesView(Frame owner, DiffType diffType, boolean textMode) {
    super(owner, diffType, textMode);
    installFilesSource();
  }
}
