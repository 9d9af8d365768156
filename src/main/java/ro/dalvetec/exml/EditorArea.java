package ro.dalvetec.exml;

import java.io.IOException;
import java.net.URL;

import javax.swing.JTabbedPane;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.PlainTextPage;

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
      PlainTextPage page = new PlainTextPage(url);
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
      if (getComponentAt(i) instanceof PlainTextPage
          && ((PlainTextPage) getComponentAt(i)).getURL().toExternalForm().equals(url.toExternalForm())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return The URL of the selected document, <code>null</code> if none is open.
   */
  public URL getSelectedURL() {
    return getSelectedComponent() instanceof PlainTextPage
        ? ((PlainTextPage) getSelectedComponent()).getURL() : null;
  }
}
