/*
 * A JFileChooser whose Open and Save dialogs, when called without an owner, are parented to the
 * application's top window from ApplicationDialog.
 */
package ro.dalvetec.ui;

import java.io.File;

import javax.swing.JFileChooser;

import ro.dalvetec.ui.application.ApplicationDialog;

/**
 * The file chooser of the application. Its dialogs are owned by the top window.
 */
public class FileChooser extends JFileChooser {

  /**
   * Creates a chooser starting in the user home directory.
   */
  public FileChooser() {
    super();
  }

  /**
   * Creates a chooser starting in a directory.
   *
   * @param currentDirectory The directory, <code>null</code> for the user home directory.
   */
  public FileChooser(File currentDirectory) {
    super(currentDirectory);
  }

  /**
   * Shows an Open dialog over the top window.
   *
   * @return {@link #APPROVE_OPTION}, {@link #CANCEL_OPTION} or {@link #ERROR_OPTION}.
   */
  public int showOpenDialog() {
    // The returned option comes straight from JFileChooser.showOpenDialog with the top window as
    // parent, so the modal dialog sits over that window.
    return showOpenDialog(ApplicationDialog.getTopWindow());
  }

  /**
   * Shows a Save dialog over the top window.
   *
   * @return {@link #APPROVE_OPTION}, {@link #CANCEL_OPTION} or {@link #ERROR_OPTION}.
   */
  public int showSaveDialog() {
    return showSaveDialog(ApplicationDialog.getTopWindow());
  }
}
