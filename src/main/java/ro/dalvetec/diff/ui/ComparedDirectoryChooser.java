/*
 * Reports each directory the chooser gets to the abstract onDirectoryChanged, whether the program
 * sets it, the path in the field changes or Enter is pressed. All three routes go through report,
 * which remembers the last reported directory and skips a repeat, so the subclass hears of each
 * new value once.
 */
package ro.dalvetec.diff.ui;

import java.io.File;
import java.util.Objects;

import ro.dalvetec.ui.DirectoryFileChooser;

/**
 * The chooser of a compared directory (or archive) of the Compare Directories window: every new
 * directory, set by the program or chosen by the user, is reported to
 * {@link #onDirectoryChanged(File)}.
 */
public abstract class ComparedDirectoryChooser extends DirectoryFileChooser {

  /**
   * The directory last reported.
   */
  private File reported;

  /**
   * Constructor.
   *
   * @param historyKey The key of the history of the chosen directories.
   */
  protected ComparedDirectoryChooser(String historyKey) {
    super(true, true, null, historyKey);
  }

  /**
   * A new directory was chosen.
   *
   * @param f The directory, <code>null</code> when the field was emptied.
   * @return <code>true</code> if the directory was taken.
   */
  protected abstract boolean onDirectoryChanged(File f);

  @Override
  public void setDirectory(File dir) {
    super.setDirectory(dir);
    report(dir);
  }

  @Override
  public void pathChanged(File file) {
    super.pathChanged(file);
    report(file);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    report(getDirectory());
  }

  /** Forgets the directory last reported, so that it is reported again; the field keeps it. */
  @Override
  public void reset() {
    reported = null;
  }

  /**
   * Compares with Objects.equals, so two nulls count as equal and emptying an already empty field
   * reports nothing.
   */
  private void report(File dir) {
    if (!Objects.equals(dir, reported)) {
      reported = dir;
      onDirectoryChanged(dir);
    }
  }
}
