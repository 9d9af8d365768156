/*
 * Lets the user pick one directory in a JFileChooser limited to directories. getInstance gives one
 * shared chooser, so each choice starts where the previous one ended; create gives a separate
 * chooser with its own memory. choose either requires an existing directory (open dialog) or also
 * accepts a new name (save dialog), and records where the next dialog should start.
 */
package ro.dalvetec.ui;

import java.io.File;

import javax.swing.JFileChooser;

import ro.dalvetec.ui.application.ApplicationDialog;

/**
 * Lets the user choose a directory in a dialog.
 */
public class DirectoryChooser {

  /** The shared chooser. */
  private static DirectoryChooser instance;

  /** The file chooser. */
  private final JFileChooser chooser;

  /** The directory chosen last, the start of the next choice. */
  private File lastDirectory;

  /**
   * Private constructor; use {@link #getInstance()} or {@link #create()}.
   */
  private DirectoryChooser() {
    chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);
  }

  /**
   * @return The shared chooser; it starts where the last choice ended.
   */
  public static synchronized DirectoryChooser getInstance() {
    // Created on first use; the synchronized method keeps two threads from making two shared
    // choosers.
    if (instance == null) {
      instance = new DirectoryChooser();
    }
    return instance;
  }

  /**
   * @return A new chooser.
   */
  public static DirectoryChooser create() {
    return new DirectoryChooser();
  }

  /**
   * @param title The title of the dialog.
   */
  public void setTitle(String title) {
    chooser.setDialogTitle(title);
  }

  /**
   * @param directory The directory the dialog starts in, <code>null</code> for the last one.
   */
  public void setInitialDirectory(File directory) {
    // A null directory keeps the remembered one, so callers can pass a value that may be missing.
    if (directory != null) {
      lastDirectory = directory;
    }
  }

  /**
   * Shows the dialog for an existing directory.
   *
   * @return The directory chosen, or <code>null</code> if the user cancelled.
   */
  public File chooseDirectory() {
    return choose(false);
  }

  /**
   * Shows the dialog.
   *
   * @param allowNew <code>true</code> to accept the name of a directory that does not exist yet.
   * @return The directory chosen, or <code>null</code> if the user cancelled or chose a missing
   *         directory while that is not allowed.
   */
  public File choose(boolean allowNew) {
    if (lastDirectory != null) {
      chooser.setCurrentDirectory(lastDirectory);
    }
    // Clearing the selection keeps the previous choice from being preselected in the new dialog.
    chooser.setSelectedFile(null);
    // The save dialog lets the user type a name that does not exist yet; the open dialog is for
    // picking an existing entry.
    int result = allowNew
        ? chooser.showSaveDialog(ApplicationDialog.getTopWindow())
        : chooser.showOpenDialog(ApplicationDialog.getTopWindow());
    if (result != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File dir = chooser.getSelectedFile();
    // Without allowNew, a typed name that is not an existing directory gives null instead of a
    // file.
    if (dir == null || (!allowNew && !dir.isDirectory())) {
      return null;
    }
    // The next dialog starts in the parent, so choosing /home/u/docs starts the next one in
    // /home/u with docs visible; a root without a parent is used as it is.
    lastDirectory = dir.getParentFile() != null ? dir.getParentFile() : dir;
    return dir;
  }
}
