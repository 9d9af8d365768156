/*
 * Path field made of an editable combo, a shared history of recent paths and a Browse button. The
 * combo's editor is this class's own PathTextField, so typed text, history picks and Browse
 * results all end up in one field, which getFile and getPath read. Pressing Enter, picking from
 * the history list and choosing in Browse all call pathChanged; Enter and Browse also record the
 * path in a static history shared by every chooser with the same key. Subclasses react through
 * pathChanged and onEnter and can refuse typed paths with isValidPath.
 */
package ro.dalvetec.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.ApplicationDialog;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * A field for a file or directory path: an editable combo with the paths used before under the
 * same history key, and a Browse button opening a file chooser.
 */
public class DirectoryFileChooser extends JPanel {

  /** The paths used before, by history key, the latest first. */
  private static final Map<String, List<String>> HISTORY = new HashMap<>();

  /** The number of paths kept in a history. */
  private static final int HISTORY_SIZE = 10;

  /** The messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /** <code>true</code> to choose directories, <code>false</code> for files. */
  private final boolean directoriesOnly;

  /** <code>true</code> if the Browse dialog is a Save dialog. */
  private final boolean save;

  /** The filters of the Browse dialog, may be <code>null</code>. */
  private final SimpleFileFilter[] filters;

  /** The history key, may be <code>null</code>. */
  private final String historyKey;

  /** The combo. */
  private final JComboBox<String> comboBox;

  /** The editor of the combo. */
  private final PathTextField pathField = new PathTextField();

  /** The directory the Browse dialog starts in. */
  private File startDirectory;

  /**
   * Creates a chooser without history.
   *
   * @param directoriesOnly <code>true</code> to choose directories, <code>false</code> for files.
   */
  public DirectoryFileChooser(boolean directoriesOnly) {
    // Editable, no filters, no history, an open dialog and default columns.
    this(directoriesOnly, true, null, null);
  }

  /**
   * Creates a chooser.
   *
   * @param directoriesOnly <code>true</code> to choose directories, <code>false</code> for files.
   * @param editable <code>true</code> if the user may type the path.
   * @param filters The filters of the Browse dialog, may be <code>null</code>.
   * @param historyKey The key of the paths history, may be <code>null</code>.
   */
  public DirectoryFileChooser(boolean directoriesOnly, boolean editable, SimpleFileFilter[] filters,
      String historyKey) {
    this(directoriesOnly, editable, false, 0, filters, historyKey);
  }

  /**
   * Creates a chooser.
   *
   * @param directoriesOnly <code>true</code> to choose directories, <code>false</code> for files.
   * @param editable <code>true</code> if the user may type the path.
   * @param save <code>true</code> if the Browse dialog is a Save dialog.
   * @param columns The width of the path field in columns, 0 for the default.
   * @param filters The filters of the Browse dialog, may be <code>null</code>.
   * @param historyKey The key of the paths history, may be <code>null</code>.
   */
  public DirectoryFileChooser(boolean directoriesOnly, boolean editable, boolean save, int columns,
      SimpleFileFilter[] filters, String historyKey) {
    super(new BorderLayout(3, 0));
    this.directoriesOnly = directoriesOnly;
    this.save = save;
    this.filters = filters;
    this.historyKey = historyKey;
    comboBox = new JComboBox<>();
    // Returning pathField makes the combo edit through the field this class reads, so getPath sees
    // both typed text and chosen items.
    comboBox.setEditor(new BasicComboBoxEditor() {
      @Override
      protected javax.swing.JTextField createEditorComponent() {
        return pathField;
      }
    });
    comboBox.setEditable(true);
    // A field that cannot be edited can still be filled by Browse or by setPath.
    pathField.setEditable(editable);
    if (columns > 0) {
      pathField.setColumns(columns);
    }
    if (historyKey != null) {
      // The history is copied into the combo only here, so paths remembered later show up only in
      // choosers created afterwards.
      synchronized (HISTORY) {
        List<String> paths = HISTORY.get(historyKey);
        if (paths != null) {
          for (String p : paths) {
            comboBox.addItem(p);
          }
        }
      }
    }
    // Adding the first item makes it the selection and puts it in the editor, so the field is
    // emptied to start blank.
    pathField.setText("");
    pathField.addActionListener(e -> {
      File file = getFile();
      // A blank field or a path that isValidPath refuses is neither remembered nor reported, but
      // onEnter runs on every Enter.
      if (file != null && isValidPath(file.getPath())) {
        remember(file.getPath());
        pathChanged(file);
      }
      onEnter();
    });
    comboBox.addActionListener(e -> {
      // Only changes made while the list is open count, so a picked history entry is reported and
      // a setSelectedItem from code is not.
      if ("comboBoxChanged".equals(e.getActionCommand()) && comboBox.isPopupVisible()) {
        File file = getFile();
        if (file != null) {
          pathChanged(file);
        }
      }
    });
    add(comboBox, BorderLayout.CENTER);
    JButton browse = new JButton(Icons.getIcon("/images/Open16.png"));
    browse.setToolTipText(messages.getString("Browse"));
    browse.addActionListener(e -> browse());
    add(browse, BorderLayout.EAST);
  }

  /**
   * Opens the file chooser and puts the file chosen in the field.
   */
  private void browse() {
    JFileChooser chooser = new JFileChooser();
    // The mode follows directoriesOnly, so a files chooser never returns a directory from Browse.
    chooser.setFileSelectionMode(directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (filters != null) {
      for (SimpleFileFilter filter : filters) {
        chooser.addChoosableFileFilter(filter);
      }
      if (filters.length > 0) {
        // The first filter is the active one when the dialog opens.
        chooser.setFileFilter(filters[0]);
      }
    }
    File current = getFile();
    if (current != null && current.exists()) {
      // An existing directory /a/b in directories mode opens in /a with b selected, so confirming
      // at once keeps it; in files mode the dialog opens inside /a/b; an existing file is selected
      // where it lies.
      if (current.isDirectory() && directoriesOnly) {
        chooser.setCurrentDirectory(current.getParentFile());
        chooser.setSelectedFile(current);
      } else if (current.isDirectory()) {
        chooser.setCurrentDirectory(current);
      } else {
        chooser.setSelectedFile(current);
      }
    } else if (startDirectory != null) {
      chooser.setCurrentDirectory(startDirectory);
    }
    int result = save ? chooser.showSaveDialog(ApplicationDialog.getTopWindow())
        : chooser.showOpenDialog(ApplicationDialog.getTopWindow());
    // Browse does not ask isValidPath; an approved choice is always shown, remembered and
    // reported.
    if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
      File file = chooser.getSelectedFile();
      setPath(file.getPath());
      remember(file.getPath());
      pathChanged(file);
    }
  }

  /**
   * Records a path at the start of the history.
   *
   * @param path The path.
   */
  private void remember(String path) {
    // Without a key nothing is stored.
    if (historyKey == null) {
      return;
    }
    synchronized (HISTORY) {
      List<String> paths = HISTORY.computeIfAbsent(historyKey, k -> new ArrayList<>());
      // Removing first moves a repeated path to the front instead of listing it twice.
      paths.remove(path);
      paths.add(0, path);
      // With 10 stored paths, adding an eleventh drops the oldest, so at most HISTORY_SIZE remain.
      while (paths.size() > HISTORY_SIZE) {
        paths.remove(paths.size() - 1);
      }
    }
  }

  /**
   * A path was chosen with the Browse button, from the history or by pressing Enter. Does
   * nothing by default.
   *
   * @param file The file or directory of the path.
   */
  public void pathChanged(File file) {
    // Subclasses react.
  }

  /**
   * @param filePath A path typed in the field.
   * @return <code>true</code> if Enter may choose it; every path by default.
   */
  protected boolean isValidPath(String filePath) {
    // Called only for Enter, never for Browse or history picks.
    return true;
  }

  /**
   * Enter was pressed in the field. Does nothing by default.
   */
  protected void onEnter() {
    // Subclasses react.
  }

  /** @return The combo with the history. */
  public JComboBox<String> getComboBox() {
    return comboBox;
  }

  /** @return The path field, the editor of the combo. */
  public PathTextField getPathField() {
    return pathField;
  }

  /** @return The component the user types in. */
  public JComponent getInputComponent() {
    return pathField;
  }

  /** @return The path typed or chosen, trimmed. */
  public String getPath() {
    // Trimmed, so a field holding only spaces gives the empty string.
    return pathField.getText().trim();
  }

  /** @param path The path to show, <code>null</code> to empty the field. */
  public void setPath(String path) {
    pathField.setText(path == null ? "" : path);
  }

  /** @return The file of the path, or <code>null</code> if the field is blank. */
  public File getFile() {
    return pathField.getFile();
  }

  /** @return The file of the path, or <code>null</code> if the field is blank. */
  public File getSelectedFile() {
    // The same result as getFile, getDirectory and getSelectedDirectory; the mode does not change
    // what is returned.
    return getFile();
  }

  /** @param file The file to show, <code>null</code> to empty the field. */
  public void setFile(File file) {
    // setFile, setChosenFile and setDirectory all just set the shown path.
    setDirectory(file);
  }

  /** @return The directory of the path, or <code>null</code> if the field is blank. */
  public File getDirectory() {
    return getFile();
  }

  /** @return The directory of the path, or <code>null</code> if the field is blank. */
  public File getSelectedDirectory() {
    return getFile();
  }

  /** @param dir The directory to show, <code>null</code> to empty the field. */
  public void setDirectory(File dir) {
    setPath(dir == null ? null : dir.getPath());
  }

  /** @param file The file to show, <code>null</code> to empty the field. */
  public void setChosenFile(File file) {
    setDirectory(file);
  }

  /** @param dir The directory the Browse dialog starts in when the field is empty. */
  public void setInitialDirectory(File dir) {
    // Used by browse only when the field names nothing that exists.
    this.startDirectory = dir;
  }

  /** @param dir The directory the Browse dialog starts in when the field is empty. */
  public void setStartDirectory(File dir) {
    setInitialDirectory(dir);
  }

  /**
   * Sets the directory used when the user gives none: it fills an empty field and is where the
   * Browse dialog starts.
   *
   * @param dir The directory.
   */
  public void setDefaultDirectory(File dir) {
    setInitialDirectory(dir);
    // Only an empty field is filled, so a path the user already typed is kept.
    if (getPath().isEmpty() && dir != null) {
      setDirectory(dir);
    }
  }

  /** Empties the field. */
  public void reset() {
    // Only the text is cleared; the history and the start directory stay.
    setPath(null);
  }
}
