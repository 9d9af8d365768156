package ro.dalvetec.exml;

import java.io.IOException;
import java.net.URL;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.PlainTextPage;
import ro.dalvetec.exml.editor.javascript.JavaScriptEditor;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;

/**
 * The editor area of the main frame: one tab for each open document.
 */
public class EditorArea extends JTabbedPane {
  private static final long serialVersionUID = 1L;

  /**
   * Opens a document, or selects its tab if it is open.
   *
   * @param url The document URL.
   * @throws IOException If the document cannot be read.
   */
  public void open(URL url) throws IOException {
    int index = indexOf(url);
    if (index == -1) {
      Component page;
      if (url.getPath().toLowerCase().endsWith(".xml")) {
        // XML documents open in the XML editor, which validates them.
        XmlEditor editor = new XmlEditor((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this),
            null, url.toExternalForm(), null, null, null);
        editor.scheduleValidationTask();
        page = editor;
      } else if (url.getPath().toLowerCase().endsWith(".js")) {
        // JavaScript files open in the JavaScript editor.
        JavaScriptEditor editor = new JavaScriptEditor(null, null, null);
        try (java.io.InputStream in = url.openStream()) {
          editor.setText(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
        editor.putClientProperty(URL.class, url);
        page = editor;
      } else {
        page = new PlainTextPage(url);
      }
      addTab(URLUtil.extractFileName(url), page);
      setToolTipTextAt(getTabCount() - 1, url.toExternalForm());
      index = getTabCount() - 1;
    }
    setSelectedIndex(index);
  }

  /**
   * @param url A document URL.
   * @return The index of its tab, -1 if it is not open.
   */
  public int indexOf(URL url) {
    for (int i = 0; i < getTabCount(); i++) {
      URL tabURL = getURLAt(i);
      if (tabURL != null && tabURL.toExternalForm().equals(url.toExternalForm())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @param index A tab index.
   * @return The URL of the document in that tab, <code>null</code> if none.
   */
  private URL getURLAt(int index) {
    Component page = getComponentAt(index);
    if (page instanceof XmlEditor) {
      return ((XmlEditor) page).getEditorLocation();
    }
    if (page instanceof JavaScriptEditor) {
      return (URL) ((JavaScriptEditor) page).getClientProperty(URL.class);
    }
    return page instanceof PlainTextPage ? ((PlainTextPage) page).getURL() : null;
  }

  /**
   * @return The URL of the selected document, <code>null</code> if none is open.
   */
  public URL getSelectedURL() {
    return getSelectedIndex() != -1 ? getURLAt(getSelectedIndex()) : null;
  }
}
