/*
 * Builds help presenters that show a page in a read-only HTML pane inside a scroll pane. The
 * presenter type only decides how page ids are read: as full URLs for the remote type, or as
 * help/ID.html resolved against the installation home URL taken from a system property. When no
 * local page is found, the id itself is shown as text. When loading fails, the id is shown with
 * the error message.
 */
package ro.dalvetec.exml.help.presenter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.componentinfo.help.HelpPresenter;
import ro.dalvetec.ui.application.HelpPresenterUtil;

/**
 * Creates the presenters of help pages: HTML views of the pages of the user manual (the
 * <code>help</code> folder of the installation, one <code>ID.html</code> page for each id) or of
 * web pages.
 */
public class HelpPresenterFactory {

  private static final HelpPresenterFactory INSTANCE = new HelpPresenterFactory();

  private HelpPresenterFactory() {
  }

  /**
   * @return The factory.
   */
  public static HelpPresenterFactory getInstance() {
    return INSTANCE;
  }

  /**
   * @param presenterType The name of an {@link HelpPresenterUtil.PresenterType}.
   *
   * @return A new presenter of that type.
   */
  public HelpPresenter createPresenter(String presenterType) {
    // Any type name other than REMOTE, including null, gives a presenter that looks for local
    // manual pages.
    return new HtmlHelpPresenter(HelpPresenterUtil.PresenterType.REMOTE.name().equals(presenterType));
  }

  /**
   * Shows the pages in an HTML pane.
   */
  private static class HtmlHelpPresenter implements HelpPresenter {
    private final boolean remote;
    private final JEditorPane pane = new JEditorPane();
    private final JScrollPane scroll = new JScrollPane(pane);

    HtmlHelpPresenter(boolean remote) {
      this.remote = remote;
      pane.setEditable(false);
      pane.setContentType("text/html");
    }

    @Override
    public JComponent getComponent() {
      return scroll;
    }

    @Override
    public void setCurrentPageID(String pageID) {
      try {
        // A remote id must be a full URL. A malformed one throws MalformedURLException, which is
        // an IOException, so it ends in the catch below.
        URL page = remote ? new URL(pageID) : localPage(pageID);
        if (page != null) {
          pane.setPage(page);
        } else {
          pane.setText("<html><body><p>" + pageID + "</p></body></html>");
        }
      } catch (IOException e) {
        pane.setText("<html><body><p>" + pageID + ": " + e.getMessage() + "</p></body></html>");
      }
    }

    /**
     * @return The page of the user manual, <code>null</code> if the installation has none.
     */
    private static URL localPage(String pageID) throws MalformedURLException {
      // When the property is not set there is no local page, and the caller shows the id as plain
      // text.
      String home = System.getProperty("com.valtevik.editor.home.url");
      if (home != null) {
        // Standard URL resolution: a home of file:/opt/app/ with id xpath gives
        // file:/opt/app/help/xpath.html. Without the trailing slash, the last segment of the home
        // path would be replaced instead.
        URL page = new URL(new URL(home), "help/" + pageID + ".html");
        // Only file URLs are checked for an existing file. A page with any other protocol is
        // returned unchecked, and if it is missing the failure shows up as an IOException from
        // setPage.
        if (!"file".equals(page.getProtocol()) || URLUtil.getAbsoluteFileFromFileUrl(page).isFile()) {
          return page;
        }
      }
      return null;
    }
  }
}
