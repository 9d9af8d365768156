package ro.dalvetec.exml.editor.results;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

import ro.dalvetec.ui.application.ScrollPanel;

/**
 * Shows the content of a URL (HTML, text, images embedded in HTML) in an editor pane, follows
 * the links clicked in it and reports its progress through {@link #setStatusText(String)}.
 */
public class ContentViewer extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * The pane showing the content.
   */
  private final JEditorPane pane = new JEditorPane();
  /**
   * The scroll pane around it.
   */
  private final ScrollPanel scroll = new ScrollPanel(pane);
  /**
   * The URL shown, <code>null</code> for content set directly.
   */
  private URL currentUrl;
  /**
   * <code>true</code> while a page loads.
   */
  private volatile boolean busy;

  /**
   * The action that loads the current URL again.
   */
  private final Action refreshAction = new AbstractAction("Refresh") {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      if (currentUrl != null) {
        // A new document forces the pane to read the page again.
        pane.setDocument(pane.getEditorKit().createDefaultDocument());
        try {
          navigate(currentUrl);
        } catch (IOException ex) {
          setStatusText(ex.getMessage());
        }
      }
    }
  };

  /**
   * The context menu of the viewer.
   */
  private final JPopupMenu popupMenu = new JPopupMenu();

  /**
   * Builds the viewer.
   */
  public ContentViewer() {
    super(new BorderLayout());
    pane.setEditable(false);
    popupMenu.add(refreshAction);
    add(scroll, BorderLayout.CENTER);
    pane.addPropertyChangeListener("page", e -> {
      busy = false;
      setStatusText(" ");
    });
    pane.addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
        try {
          navigate(e.getURL());
        } catch (IOException ex) {
          setStatusText(ex.getMessage());
        }
      } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED && e.getURL() != null) {
        setStatusText(e.getURL().toExternalForm());
      } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
        setStatusText(" ");
      }
    });
  }

  /**
   * Shows a message about the progress. Subclasses show it in their status line.
   *
   * @param message The message.
   */
  protected void setStatusText(String message) {
    // No status line by default.
  }

  /**
   * Shows the content of a URL.
   *
   * @param url The URL.
   * @throws IOException If the URL cannot be read.
   */
  public void navigate(URL url) throws IOException {
    currentUrl = url;
    busy = true;
    setStatusText(url.toExternalForm());
    try {
      pane.setPage(url);
    } catch (IOException e) {
      busy = false;
      throw e;
    }
  }

  /**
   * Shows content given as text.
   *
   * @param baseUrl The URL relative references are resolved against, may be <code>null</code>.
   * @param content The content (HTML).
   * @throws IOException If the base URL is malformed.
   */
  public void setContent(String baseUrl, String content) throws IOException {
    currentUrl = null;
    pane.setContentType("text/html");
    Document doc = pane.getEditorKit().createDefaultDocument();
    if (baseUrl != null && doc instanceof HTMLDocument) {
      try {
        ((HTMLDocument) doc).setBase(new URL(baseUrl));
      } catch (MalformedURLException e) {
        throw e;
      }
    }
    pane.setDocument(doc);
    pane.setText(content);
    pane.setCaretPosition(0);
  }

  /**
   * Scrolls to a position.
   *
   * @param x The x position, in pixels.
   * @param y The y position, in pixels.
   */
  public void setScrollPosition(int x, int y) {
    scroll.getViewport().setViewPosition(new Point(x, y));
  }

  /**
   * Shows the context menu.
   *
   * @param x The x position, in pixels, from the visible top-left corner of the content.
   * @param y The y position, in pixels, from the visible top-left corner of the content.
   */
  public void showPopupMenu(int x, int y) {
    Point location = scroll.getViewport().getViewPosition();
    popupMenu.show(pane, location.x + x, location.y + y);
  }

  /**
   * @return The action that loads the current URL again.
   */
  public Action getRefreshAction() {
    return refreshAction;
  }

  /**
   * Stops loading: the pane is left with an empty document.
   */
  public void stopProcessing() {
    if (busy) {
      pane.setDocument(pane.getEditorKit().createDefaultDocument());
      busy = false;
    }
  }

  /**
   * @return <code>true</code> while a page loads.
   */
  public boolean isBusy() {
    return busy;
  }

  /**
   * @return The URL shown, <code>null</code> for content set directly.
   */
  public URL getCurrentUrl() {
    return currentUrl;
  }
}
