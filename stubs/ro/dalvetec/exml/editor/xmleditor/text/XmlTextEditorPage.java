/*
 * Stand-in for the syntax-highlighting text-page engine (kind 2): the Text page of the XML editors,
 * the plain text page with the bar shown above it (the breadcrumb of the caret's elements in the
 * engine; an empty bar here) and the loading of the page content.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.JPanel;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.PageLoadContext;

/**
 * The Text page of the XML editors.
 */
public class XmlTextEditorPage extends SimpleTextPage {
  private static final long serialVersionUID = 1L;

  /**
   * The bar shown above the text.
   */
  public static class TopPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** <code>true</code> when the bar stays hidden whatever the options say. */
    private boolean forceHidden;

    /** Constructor. */
    public TopPanel() {
      super(new BorderLayout());
    }

    /** @param forceHidden <code>true</code> when the bar stays hidden whatever the options say. */
    public void setForceHidden(boolean forceHidden) {
      this.forceHidden = forceHidden;
      if (forceHidden) {
        setVisible(false);
      }
    }

    /** @return <code>true</code> when the bar stays hidden. */
    public boolean isForceHidden() {
      return forceHidden;
    }
  }

  /** The bar shown above the text. */
  private final TopPanel topPanel = new TopPanel();

  /**
   * @param editor The editor the page belongs to.
   */
  public XmlTextEditorPage(EditorBase editor) {
    super(editor);
    setColumnHeaderView(topPanel);
  }

  /**
   * @return The bar shown above the text.
   */
  public TopPanel getTopPanel() {
    return topPanel;
  }

  /**
   * Loads the content of the page.
   *
   * @param pageURL The location of the content.
   * @param pageContent The content.
   * @param context How the page is loaded.
   *
   * @throws IOException If the content cannot be read.
   */
  public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context) throws IOException {
    loadPage(pageURL, pageContent, context, true);
  }

  /**
   * Loads the content of the page.
   *
   * @param pageURL The location of the content.
   * @param pageContent The content.
   * @param context How the page is loaded.
   * @param useInitialContentIfEmpty <code>true</code> to put the initial content of a new document in
   *          an empty page.
   *
   * @throws IOException If the content cannot be read.
   */
  public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context, boolean useInitialContentIfEmpty)
      throws IOException {
    String text = IOUtil.read(pageContent).toString();
    try {
      getTextDocument().remove(0, getTextDocument().getLength());
      getTextDocument().insertString(0, text, null);
    } catch (javax.swing.text.BadLocationException e) {
      throw new IOException(e.getMessage(), e);
    }
    discardAllUndoableEdits();
  }
}
