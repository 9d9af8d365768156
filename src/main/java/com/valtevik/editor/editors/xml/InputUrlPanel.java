/*
 * Shows a URL field, made of an optional label, a combo that is editable or read-only, and a
 * Browse button that opens a folder or file dialog. Every way of choosing a URL goes through
 * choose: pressing Enter, picking a history item, Browse and setSelectedURL. choose trims the text
 * and moves it to the front of a static history list. All panels with the same history key share
 * that list, and choose then passes the URL to urlSelected for subclasses. The history is read
 * only once, when the panel is built, so an open panel does not see URLs chosen in another panel
 * later.
 */
package com.valtevik.editor.editors.xml;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * A field for a URL with a history of the URLs chosen and a Browse button for local files.
 * {@link #urlSelected(String)} is told the URL chosen (Enter, history or Browse).
 */
public class InputUrlPanel extends Composite {

  /**
   * Translator for the messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The chosen URLs, by history key, for the session.
   */
  private static final Map<String, List<String>> HISTORY = new HashMap<String, List<String>>();

  /**
   * The field.
   */
  private final Combo urlCombo;

  /**
   * The history key.
   */
  private final String historyKey;

  /**
   * @param parent The parent.
   * @param historyKey The key of the history of the field.
   * @param filterExtensions The file name filters of the Browse dialog ("*.zip").
   * @param filterNames The names of the filters, may be <code>null</code>.
   * @param initialUrl The URL shown first, may be <code>null</code>.
   * @param label The label before the field, may be <code>null</code>.
   * @param allowDirectories <code>true</code> to browse for folders.
   * @param allowFiles <code>true</code> to browse for files.
   * @param editable <code>true</code> if the URL can be typed.
   * @param widthHint The width of the field, -1 for the default.
   * @param saveDialog <code>true</code> for a Save dialog.
   * @param multiple <code>true</code> to choose several files.
   */
  public InputUrlPanel(Composite parent, String historyKey, String[] filterExtensions,
      String[] filterNames, String initialUrl, String label, boolean allowDirectories,
      boolean allowFiles, boolean editable, int widthHint, boolean saveDialog, boolean multiple) {
    super(parent, SWT.NONE);
    this.historyKey = historyKey;
    // The layout has three columns when a label is given and two without one, so the combo and the
    // Browse button always take the last two cells.
    GridLayout layout = new GridLayout(label != null ? 3 : 2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    if (label != null) {
      new org.eclipse.swt.widgets.Label(this, SWT.NONE).setText(label);
    }
    urlCombo = new Combo(this, editable ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    if (widthHint > 0) {
      data.widthHint = widthHint;
    }
    urlCombo.setLayoutData(data);
    // HISTORY is static and shared by all panels, so it is read under the same lock that choose
    // takes when it writes. A null key finds nothing, because choose never stores a list under a
    // null key.
    synchronized (HISTORY) {
      List<String> urls = HISTORY.get(historyKey);
      if (urls != null) {
        // The stored list puts the most recent choice first, so the combo's drop-down shows the
        // latest URL at the top.
        urlCombo.setItems(urls.toArray(new String[0]));
      }
    }
    if (initialUrl != null) {
      // The initial URL is put at the top only when the history lacks it, which avoids a duplicate
      // item. It is not recorded in HISTORY until it is chosen.
      if (urlCombo.indexOf(initialUrl) == -1) {
        urlCombo.add(initialUrl, 0);
      }
      urlCombo.setText(initialUrl);
    }
    // Enter in the field and a choice from the history select the URL.
    urlCombo.addListener(SWT.DefaultSelection, e -> choose(urlCombo.getText()));
    // Selection fires when an item is picked from the drop-down list, and DefaultSelection fires
    // on Enter, so both reach choose with the current text.
    urlCombo.addListener(SWT.Selection, e -> choose(urlCombo.getText()));
    Button browse = new Button(this, SWT.PUSH);
    browse.setText(messages.getString("Browse"));
    browse.addListener(SWT.Selection, e -> {
      String path;
      // The folder dialog is used only when folders are allowed and files are not. Every other
      // combination, including both flags false, opens a file dialog.
      if (allowDirectories && !allowFiles) {
        path = new DirectoryDialog(getShell()).open();
      } else {
        FileDialog dialog = new FileDialog(getShell(),
            (saveDialog ? SWT.SAVE : SWT.OPEN) | (multiple ? SWT.MULTI : SWT.SINGLE));
        if (filterExtensions != null) {
          dialog.setFilterExtensions(filterExtensions);
        }
        if (filterNames != null) {
          dialog.setFilterNames(filterNames);
        }
        path = dialog.open();
      }
      // A null path means the dialog was cancelled, and the field is left as it was.
      if (path != null) {
        try {
          // The path becomes a URL through URLUtil.correct. If that throws MalformedURLException,
          // the field is emptied and urlSelected receives null.
          setSelectedURL(URLUtil.correct(new File(path)).toString());
        } catch (MalformedURLException ex) {
          setSelectedURL(null);
        }
      }
    });
  }

  /**
   * Puts a URL in the field and selects it.
   *
   * @param url The URL, <code>null</code> to empty the field.
   */
  public void setSelectedURL(String url) {
    // Only a URL the combo lacks is added, at the top. An existing item keeps its place in the
    // combo, although choose moves it to the front of HISTORY.
    if (url != null && urlCombo.indexOf(url) == -1) {
      urlCombo.add(url, 0);
    }
    urlCombo.setText(url != null ? url : "");
    // choose runs even for null, so subclasses hear urlSelected(null) when the field is emptied.
    choose(url);
  }

  /**
   * @return The URL in the field, <code>null</code> if it is empty.
   */
  public String getSelectedURL() {
    // The text is trimmed, so a field holding only spaces counts as empty and gives null.
    String text = urlCombo.getText().trim();
    return text.isEmpty() ? null : text;
  }

  /**
   * Remembers the URL and tells it.
   *
   * @param url The URL, may be <code>null</code> or empty.
   */
  private void choose(String url) {
    // Surrounding spaces are removed, and a blank or null value becomes null. For example, "
    // file:/a.xml " becomes "file:/a.xml".
    String u = url != null && !url.trim().isEmpty() ? url.trim() : null;
    if (u != null && historyKey != null) {
      synchronized (HISTORY) {
        List<String> urls = HISTORY.computeIfAbsent(historyKey, k -> new ArrayList<String>());
        // Removing the URL and then adding it at index 0 keeps one entry per URL, most recent
        // first. For example, [b, a] becomes [a, b] when a is chosen. The list has no length
        // limit.
        urls.remove(u);
        urls.add(0, u);
      }
    }
    // Subclasses are told of the choice even when historyKey is null and nothing was recorded.
    urlSelected(u);
  }

  /**
   * A URL was chosen. Does nothing by default.
   *
   * @param url The URL, <code>null</code> when the field is empty.
   */
  public void urlSelected(String url) {
    // Subclasses react.
  }
}
