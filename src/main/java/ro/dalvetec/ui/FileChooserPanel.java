/*
 * A panel with a label, an undoable location field and a Browse button, used to pick a file or
 * type a URL. Both ways of choosing end in urlChosen: Browse fills the field with the chosen
 * file's absolute path and passes its file URL, while Enter in the field passes whatever getURL
 * makes of the text. Subclasses override urlChosen to react and getPreferredFieldWidth to fix the
 * field's width. The key is set as the field's component name.
 */
package ro.dalvetec.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.ApplicationDialog;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * A labelled field for the location (a file path or URL) of a resource, with a Browse button.
 * Choosing a file or pressing Enter calls {@link #urlChosen(URL)}.
 */
public class FileChooserPanel extends JPanel {

  /** The messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /** The label. */
  private final JLabel label = new JLabel();

  /** The location field. */
  private final JTextField locationField = new UndoableTextField() {
    @Override
    public java.awt.Dimension getPreferredSize() {
      java.awt.Dimension size = super.getPreferredSize();
      int width = getPreferredFieldWidth();
      // Only the width is replaced; the height stays the field's own, and a width of 0 or less
      // leaves the whole size untouched.
      return width > 0 ? new java.awt.Dimension(width, size.height) : size;
    }
  };

  /** The filter of the Browse dialog, may be <code>null</code>. */
  private final SimpleFileFilter filter;

  /** The directory the Browse dialog starts in, may be <code>null</code>. */
  private final File startDirectory;

  /** <code>true</code> if the Browse dialog is a Save dialog. */
  private final boolean save;

  /** The key of the panel, used as the name of the location field. */
  private final String key;

  /**
   * Constructor.
   *
   * @param filter The filter of the Browse dialog, may be <code>null</code>.
   * @param startDirectory The directory the Browse dialog starts in, may be <code>null</code>.
   * @param save <code>true</code> if the Browse dialog is a Save dialog.
   * @param key The key of the panel, used as the name of the location field.
   */
  public FileChooserPanel(SimpleFileFilter filter, File startDirectory, boolean save, String key) {
    super(new BorderLayout(3, 0));
    this.filter = filter;
    this.startDirectory = startDirectory;
    this.save = save;
    this.key = key;
    locationField.setName(key);
    // Linking the label to the field lets a mnemonic on the label focus the field and gives
    // accessibility tools the label as its name.
    label.setLabelFor(locationField);
    add(label, BorderLayout.WEST);
    add(locationField, BorderLayout.CENTER);
    JButton browse = new JButton(Icons.getIcon("/images/Open16.png"));
    browse.setToolTipText(messages.getString("Browse"));
    browse.addActionListener(e -> browse());
    add(browse, BorderLayout.EAST);
    locationField.addActionListener(e -> {
      try {
        // Empty text gives null and a malformed location throws; in both cases Enter chooses
        // nothing, so a half-typed location is simply ignored.
        URL url = getURL();
        if (url != null) {
          urlChosen(url);
        }
      } catch (MalformedURLException ex) {
        // Not a location yet: nothing is chosen.
      }
    });
  }

  /**
   * Opens the file chooser and puts the file chosen in the field.
   */
  private void browse() {
    // A new chooser is built on each Browse, starting from startDirectory (the home directory when
    // it is null), so the last directory visited is not kept between clicks.
    JFileChooser chooser = new JFileChooser(startDirectory);
    if (filter != null) {
      // The filter is both added to the choices and selected, so the dialog opens already
      // filtered.
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);
    }
    int result = save ? chooser.showSaveDialog(ApplicationDialog.getTopWindow())
        : chooser.showOpenDialog(ApplicationDialog.getTopWindow());
    if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
      File file = chooser.getSelectedFile();
      // The field shows the absolute path and urlChosen gets that file's file: URL, the same URL
      // getURL would build from this text.
      locationField.setText(file.getAbsolutePath());
      try {
        urlChosen(file.toURI().toURL());
      } catch (MalformedURLException e) {
        // A file always has a URL.
      }
    }
  }

  /**
   * A location was chosen. Does nothing by default.
   *
   * @param url The URL of the location.
   */
  protected void urlChosen(URL url) {
    // Subclasses react.
  }

  /**
   * @return The preferred width of the location field in pixels, -1 for its own.
   */
  protected int getPreferredFieldWidth() {
    return -1;
  }

  /** @param text The text of the label. */
  public void setLabelText(String text) {
    label.setText(text);
  }

  /** @return The location field. */
  public JTextField getLocationField() {
    return locationField;
  }

  /** @return The location typed or chosen, trimmed; empty if none. */
  public String getFileLocation() {
    return locationField.getText().trim();
  }

  /** @param location The location to show, <code>null</code> to empty the field. */
  public void setFileLocation(String location) {
    locationField.setText(location == null ? "" : location);
  }

  /**
   * @return The URL of the location: the location itself when it is a URL, else the URL of the
   *         file it names; <code>null</code> if the field is empty.
   * @throws MalformedURLException If the location is neither.
   */
  public URL getURL() throws MalformedURLException {
    String location = getFileLocation();
    if (location.isEmpty()) {
      return null;
    }
    if (location.matches("[a-zA-Z][a-zA-Z0-9+.\\-]+:.*") && !new File(location).isAbsolute()) {
      return new URL(location);
    }
    // Anything else, including a relative path like docs/a.xml, is taken as a file; File.toURI
    // resolves a relative path against the current working directory.
    return new File(location).toURI().toURL();
  }

  /** @return The key of the panel. */
  public String getKey() {
    return key;
  }
}
