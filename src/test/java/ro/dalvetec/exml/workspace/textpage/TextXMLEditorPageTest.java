/*
 * Checks that the XML text page, reached through the workspace's main editing area, finds elements
 * and evaluates XPath expressions over the text of a file the workspace opened. The test installs
 * an Application before it builds the workspace.
 */
package ro.dalvetec.exml.workspace.textpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextNodeRange;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.XPathException;
import ro.dalvetec.exml.workspace.impl.ApplicationWorkspace;

/**
 * The Text page plugins reach through the workspace finds elements by XPath over the editor's text.
 */
class TextXMLEditorPageTest {

  /**
   * Runs after every test, including a failing one, so the Application set inside the test never
   * reaches other test classes.
   */
  @AfterEach
  void forgetApplication() {
    Application.setInstance(null);
  }

  /**
   * The two b elements are found with their ranges, counted, and a broken expression is reported.
   */
  @Test
  void findElementsByXPath(@TempDir Path dir) throws Exception {
    Application.setInstance(new Application() {
    });
    Path file = dir.resolve("a.xml");
    Files.write(file, "<a>\n<b/>\n<b>x</b>\n</a>".getBytes(StandardCharsets.UTF_8));
    ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);
    // Opening the file makes it the current editor of the main editing area, and the cast below
    // expects that editor's current page to be the XML text page.
    workspace.open(file.toUri().toURL());

    WSXMLTextEditorPage page = (WSXMLTextEditorPage) workspace
        .getCurrentEditorAccess(PluginWorkspace.MAIN_EDITING_AREA).getCurrentPageAccess();
    WSXMLTextNodeRange[] ranges = page.findElementsByXPath("//b");
    assertEquals(2, ranges.length);
    assertEquals("2:1-2:5", ranges[0].toString());
    assertEquals("3:1-3:9", ranges[1].toString());
    // count() yields a single number, so it comes back as a one-element array whose text is "2".
    Object[] count = page.evaluateXPath("count(//b)");
    assertEquals(1, count.length);
    assertEquals("2", count[0].toString());
    // The unclosed predicate makes the expression invalid, and that must come back as
    // XPathException rather than an empty result.
    assertThrows(XPathException.class, () -> page.findElementsByXPath("//b["));
  }
}
