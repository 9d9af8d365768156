/*
 * Wraps a two-sided files comparison in Swing actions and adds them to the menus of its host
 * window. Each action is made once per panel by the static action factory, and its body calls back
 * into this panel or into the inherited comparison methods. Saving goes through save(), which
 * tells every registered EditorSaveListener before, after or on failure of each side's save.
 * canClose() reuses save() when the user agrees to save. Opening a file rebuilds both sides
 * through openURLs, keeping the location of the side that was not chosen.
 */
package ro.dalvetec.diff.ui.files;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

import ro.dalvetec.diff.DiffType;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.exml.editor.DocumentSaveException;
import ro.dalvetec.exml.editor.EditorSaveListener;
import ro.dalvetec.options.ResourceNavigator;

/**
 * A files comparison with its actions: open and save the files, undo, move between the
 * differences, copy a difference to the other side, compare again; the actions fill the menus of
 * the window the panel is in.
 */
public abstract class ComparisonPanel extends ComparisonFilesBase {

  /**
   * Listeners are kept in the order they were added and are told in that order; nothing here
   * removes them, and the same listener added twice is told twice.
   */
  private final List<EditorSaveListener> saveListeners = new ArrayList<>();

  /**
   * A key code of 0 means no shortcut, so the right-side open action has none.
   */
  private final Action openLeftAction = action("Open_left_file", KeyEvent.VK_O, e -> chooseFile(true));
  private final Action openRightAction = action("Open_right_file", 0, e -> chooseFile(false));
  private final Action saveAction = action("Save", KeyEvent.VK_S, e -> save());
  private final Action undoAction = action("Undo", KeyEvent.VK_Z, e -> undo(true));
  private final Action redoAction = action("Redo", KeyEvent.VK_Y, e -> undo(false));
  /**
   * F5 is the only key code that action() binds with no modifier.
   */
  private final Action compareAction = action("Perform_files_differencing", KeyEvent.VK_F5, e -> performComparison());
  private final Action nextAction = action("Go_to_next_modification", KeyEvent.VK_DOWN, e -> goToNextDifference());
  private final Action previousAction = action("Go_to_previous_modification", KeyEvent.VK_UP, e -> goToPreviousDifference());
  private final Action firstAction = action("Go_to_first_modification", 0, e -> goToFirstDifference());
  private final Action lastAction = action("Go_to_last_modification", 0, e -> goToLastDifference());
  private final Action copyToRightAction = action("Copy_change_from_left_to_right", 0, e -> copyCurrentChange(true));
  private final Action copyToLeftAction = action("Copy_change_from_right_to_left", 0, e -> copyCurrentChange(false));
  /**
   * Opens the general diff pane and the colors pane together, with the general pane selected
   * first.
   */
  private final Action optionsAction = action("Diff_Options", 0,
      e -> ResourceNavigator.openPanes(new String[] {"key.diff.option.pane", "key.diff.colors.option.pane"},
          "key.diff.option.pane"));

  /**
   * Constructor.
   *
   * @param owner The owner frame, may be <code>null</code>.
   * @param diffType The kind of comparison.
   * @param textMode <code>true</code> to compare in text editors.
   */
  protected ComparisonPanel(Frame owner, DiffType diffType, boolean textMode) {
    super(owner, diffType, textMode);
  }

  /**
   * Makes an action whose name is the localized text for the key and whose body runs the given
   * consumer with the triggering event.
   */
  private static Action action(String key, int keyCode, java.util.function.Consumer<ActionEvent> body) {
    Action a = new AbstractAction(messages.getString(key)) {
      @Override
      public void actionPerformed(ActionEvent e) {
        body.accept(e);
      }
    };
    if (keyCode != 0) {
      // Picks the modifiers from the key code. F5 gets none, Up and Down get Ctrl+Shift, and every
      // other non-zero key gets Ctrl; for example, VK_S becomes Ctrl+S and VK_DOWN becomes
      // Ctrl+Shift+Down.
      int mask = keyCode == KeyEvent.VK_F5 ? 0 : (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN
          ? java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.SHIFT_DOWN_MASK
          : java.awt.event.InputEvent.CTRL_DOWN_MASK);
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, mask));
    }
    return a;
  }

  /**
   * Adds the file actions to a menu.
   */
  public void populateFileMenu(JMenu menu) {
    menu.add(openLeftAction);
    menu.add(openRightAction);
    menu.addSeparator();
    menu.add(saveAction);
  }

  /**
   * Adds the edit actions to a menu.
   */
  public void populateEditMenu(JMenu menu) {
    menu.add(undoAction);
    menu.add(redoAction);
  }

  /**
   * Adds the comparison actions to a menu.
   *
   * @param menu The menu.
   * @param compact <code>true</code> to add only the moves between differences.
   */
  public void populateCompareMenu(JMenu menu, boolean compact) {
    if (!compact) {
      menu.add(compareAction);
      menu.addSeparator();
    }
    menu.add(nextAction);
    menu.add(previousAction);
    menu.add(firstAction);
    menu.add(lastAction);
    if (!compact) {
      menu.addSeparator();
      menu.add(copyToRightAction);
      menu.add(copyToLeftAction);
    }
  }

  public Action getUndoAction() {
    return undoAction;
  }

  public Action getRedoAction() {
    return redoAction;
  }

  public Action getNextDifferenceAction() {
    return nextAction;
  }

  public Action getPreviousDifferenceAction() {
    return previousAction;
  }

  /**
   * @return The action opening the diff options.
   */
  public Action getOptionsAction() {
    return optionsAction;
  }

  /**
   * @return The options key of the diff settings.
   */
  public String getDiffInfoOptionKey() {
    // Returns the same key that the inherited getDiffOptionsPropertyKey gives.
    return getDiffOptionsPropertyKey();
  }

  /**
   * Opens documents in the panel; <code>null</code> locations empty the sides.
   */
  public void openURLs(URL left, URL right, URL ancestor, URL result) {
    // The last two arguments are passed in a different order from this method's parameters: result
    // comes before ancestor.
    setDocuments(left, right, result, ancestor);
  }

  /**
   * @param editable The first editable state of the left side.
   */
  public void initLeftEditable(boolean editable) {
    // Calls the same setter as setLeftEditorEditable.
    setLeftEditable(editable);
  }

  public void setLeftEditorEditable(boolean editable) {
    setLeftEditable(editable);
  }

  public void setRightEditorEditable(boolean editable) {
    setRightEditable(editable);
  }

  /**
   * @param listener Told when a side is saved.
   */
  public void addEditorSaveListener(EditorSaveListener listener) {
    saveListeners.add(listener);
  }

  /**
   * Asks to save the modified sides before the panel is emptied.
   *
   * @return <code>true</code> if the panel may be emptied.
   */
  public boolean canClose() {
    // Only a side that is both modified and editable counts, so changes in a read-only side never
    // prompt.
    boolean modified = getLeftEditor().isModified() && getLeftEditor().isEditable()
        || getRightEditor().isModified() && getRightEditor().isEditable();
    // A panel that is not on screen closes without asking, even when it holds unsaved changes.
    if (!modified || !isShowing()) {
      return true;
    }
    // Yes saves and then closes only if every save succeeded, No closes without saving, and Cancel
    // or closing the dialog keeps the panel open.
    int answer = JOptionPane.showConfirmDialog(this, messages.getString("Save_changes"),
        messages.getString("Save"), JOptionPane.YES_NO_CANCEL_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      return save();
    }
    return answer == JOptionPane.NO_OPTION;
  }

  /**
   * Saves the modified sides, telling the save listeners.
   *
   * @return <code>true</code> if every modified side was saved.
   */
  public boolean save() {
    boolean ok = true;
    // Left is saved before right, and a failure on the left does not stop the right side from
    // being tried.
    for (DiffEditorInterface editor : new DiffEditorInterface[] {getLeftEditor(), getRightEditor()}) {
      if (editor.isModified() && editor.isEditable()) {
        URL url = editor.getEditorLocation();
        for (EditorSaveListener l : saveListeners) {
          // The location is read before saving, so all three listener calls for one side receive
          // the same URL.
          l.editorAboutToBeSaved(url);
        }
        try {
          editor.saveDocument();
          for (EditorSaveListener l : saveListeners) {
            l.editorSaved(url);
          }
        } catch (DocumentSaveException | IOException e) {
          // Any failed side makes the whole save report false; the error text from the exception
          // is also shown in a modal dialog.
          ok = false;
          for (EditorSaveListener l : saveListeners) {
            l.editorSaveFailed(url);
          }
          JOptionPane.showMessageDialog(this, e.getMessage(), messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    return ok;
  }

  private void undo(boolean undo) {
    // Undo and redo act only on the editor that getActiveEditor returns; the other side's history
    // is left untouched.
    DiffEditorInterface editor = getActiveEditor();
    UndoManager manager = editor.getUndoManager();
    // An editor without an undo manager, or with nothing left to undo or redo, makes the action do
    // nothing.
    if (manager != null) {
      if (undo && manager.canUndo()) {
        manager.undo();
      } else if (!undo && manager.canRedo()) {
        manager.redo();
      }
    }
  }

  private void chooseFile(boolean left) {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        URL url = chooser.getSelectedFile().toURI().toURL();
        // The chosen file replaces only one side; the other side is reopened from its current
        // location, and no ancestor or result is given.
        URL l = left ? url : getLeftEditor().getEditorLocation();
        URL r = left ? getRightEditor().getEditorLocation() : url;
        openURLs(l, r, null, null);
      } catch (java.net.MalformedURLException e) {
        // A chosen file always has a URL.
      }
    }
  }
}
