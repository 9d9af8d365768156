/*
 * Runs check-out, discard of a check-out and creation of a new topic against servers that cannot
 * be reached. It checks the error text and the check-out state. Error dialogs go through an
 * Application whose showErrorMessage is replaced for each test, so every error is collected in
 * errors as title: message.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.dita.CheckOutState;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.exml.Application;

/**
 * SharePoint/WebDAV check-out, discard and upload of a new topic; the servers are
 * stand-ins that cannot be reached.
 */
public class CheckOutActionTest {

  /** The errors shown. */
  private final List<String> errors = new ArrayList<>();

  @BeforeEach
  public void captureErrors() {
    // Installed before each test, so every showErrorMessage call lands in errors and nothing is
    // shown on screen.
    Application.setInstance(new Application() {
      @Override
      public void showErrorMessage(String message, String title) {
        errors.add(title + ": " + message);
      }
    });
  }

  @AfterEach
  public void restore() {
    // Clears the instance so the capturing Application does not carry over to other tests.
    Application.setInstance(null);
  }

  @Test
  public void checkOutAndDiscardReportTheServerError() throws Exception {
    URL url = new URL("http://dav.example/docs/a.dita");
    MapEditorSession session = (MapEditorSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MapEditorSession.class}, (p, m, args) -> null);
    CheckOutState state = new CheckOutState();
    // The check-out fails, leaves the state not checked out and shows one error naming the URL.
    assertFalse(new CheckOutAction(session).checkOut(url, state));
    assertFalse(state.isCheckedOut());
    assertEquals("Check out: Cannot check out selected file\nNo WebDAV server is reachable for " + url,
        errors.get(0));

    // Nothing to discard while the file is not checked out.
    DiscardCheckOutAction discard = new DiscardCheckOutAction(new DitaMapTree(new DitaMapTreeModel(null)));
    // Discarding a file that is not checked out returns false and shows no error, so the error
    // count stays 1.
    assertFalse(discard.discard(url, state));
    assertEquals(1, errors.size());
    state.setCheckedOut(true);
    // With the state checked out, the failed discard keeps it checked out and adds the second
    // error.
    assertFalse(discard.discard(url, state));
    assertTrue(state.isCheckedOut());
    assertTrue(errors.get(1).startsWith("Discard check out: Cannot discard check out operation\n"), errors.get(1));
  }

  @Test
  public void newTopicOnSharePointIsNotUploadedWithoutServer() throws Exception {
    AuthorDomElement topicref = new AuthorDomElement("topicref", null);
    // The href below is resolved against this base: topics/a.dita replaces m.ditamap in the URL
    // the error reports.
    topicref.setXMLBaseURL(new URL("http://sp.example/sites/docs/m.ditamap"));
    topicref.setAttribute("href", new AttrValue("topics/a.dita"));
    // The template helper returns null when it cannot reach a server, and its error is shown under
    // the title Error.
    assertNull(SharePointTemplateHelper.createAndOpen(() -> topicref, 42, null, null, url -> { }));
    assertEquals("Error: No SharePoint server is reachable for http://sp.example/sites/docs/topics/a.dita",
        errors.get(0));
  }
}
