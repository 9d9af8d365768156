/*
 * A DirectoryFileChooser that turns its Enter and path-change callbacks into two hooks,
 * enterPressed and fileChosen, for subclasses to override; in both cases the base class handles
 * the event first. It also exposes the history combo and puts one tooltip on both the combo and
 * its input component.
 */
package ro.dalvetec.ui;

import javax.swing.JComboBox;

import ro.dalvetec.util.SimpleFileFilter;

/**
 * A path field with history and a Browse button, for the dialogs; Enter in the field runs
 * {@link #enterPressed()}.
 */
public class FileChooserCombo extends DirectoryFileChooser {

  /**
   * Constructor.
   *
   * @param directoriesOnly <code>true</code> to choose directories.
   * @param editable <code>true</code> if the path can be typed.
   * @param save <code>true</code> if the Browse dialog is a Save dialog.
   * @param filters The filters of the Browse dialog, may be <code>null</code>.
   * @param historyKey The key of the history, may be <code>null</code>.
   */
  public FileChooserCombo(boolean directoriesOnly, boolean editable, boolean save, SimpleFileFilter[] filters,
      String historyKey) {
    this(directoriesOnly, editable, save, 0, filters, historyKey);
  }

  /**
   * Constructor.
   *
   * @param directoriesOnly <code>true</code> to choose directories.
   * @param editable <code>true</code> if the path can be typed.
   * @param save <code>true</code> if the Browse dialog is a Save dialog.
   * @param columns The width of the field in columns, 0 or less for the default.
   * @param filters The filters of the Browse dialog, may be <code>null</code>.
   * @param historyKey The key of the history, may be <code>null</code>.
   */
  public FileChooserCombo(boolean directoriesOnly, boolean editable, boolean save, int columns,
      SimpleFileFilter[] filters, String historyKey) {
    super(directoriesOnly, editable, save, columns, filters, historyKey);
  }

  @Override
  protected void onEnter() {
    // The base handling runs before the hook, so enterPressed always comes after whatever the
    // inherited onEnter does.
    super.onEnter();
    enterPressed();
  }

  @Override
  public void pathChanged(java.io.File file) {
    super.pathChanged(file);
    // Every path change reported through pathChanged reaches fileChosen with the same file, after
    // the base class has handled it.
    fileChosen(file);
  }

  /**
   * A file was chosen with the Browse button or from the history. Does nothing by default.
   *
   * @param file The file.
   */
  public void fileChosen(java.io.File file) {
    // Subclasses react.
  }

  /**
   * Enter was pressed in the field. Does nothing by default.
   */
  protected void enterPressed() {
    // Subclasses react.
  }

  /**
   * @return The combo with the history.
   */
  public JComboBox<String> getCombo() {
    return getComboBox();
  }

  /**
   * @param tooltip The tooltip of the field.
   */
  public void setChooserToolTip(String tooltip) {
    // The tooltip goes on both components so the same text shows whichever of them the pointer is
    // over.
    getComboBox().setToolTipText(tooltip);
    getInputComponent().setToolTipText(tooltip);
  }

  /**
   * @param mode The selection mode of the Browse dialog (javax.swing.JFileChooser constants); the
   *          chooser keeps the mode its constructor gave (files or directories).
   */
  public void setSelectionMode(int mode) {
    // The mode is fixed by the constructor.
  }
}
