/*
 * Tests MarkdownEditorPage inside a TextPageEditor. Before each test the comments option is
 * switched on, the change author is set, and the Application singleton is replaced by one that
 * records error messages in shown instead of displaying them. After each test the singleton is
 * cleared. The open helper writes the content to a file and loads it, so every test starts from a
 * page that has read real file content, and all page access happens on the event thread.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.TextPageEditor;
import ro.dalvetec.exml.options.Options;

/**
 * The Markdown page: comment markers through load and save, comments and the preview.
 */
class MarkdownEditorPageTest {

  /**
   * One comment by ann with the text fix spans the single character b between a and c.
   */
  private static final String MARKED =
      "a<!--oxy_comment_start author=\"ann\" timestamp=\"20240101T120000+0000\" comment=\"fix\"-->b<!--oxy_comment_end-->c";

  /** The messages the page reported instead of showing them. */
  private final List<String> shown = new ArrayList<>();

  @TempDir
  Path dir;

  @BeforeEach
  void setUp() {
    // The tests depend on comments being enabled and on ann being the current author, matching the
    // author in MARKED and in addComment.
    Options.getInstance().setBooleanProperty("md.enable.comments", true);
    Options.getInstance().setStringProperty("change.tracking.author", "ann");
    Application.setInstance(new Application() {
      @Override
      public void showErrorMessage(String message, String title) {
        shown.add(message);
      }
    });
  }

  @AfterEach
  void tearDown() {
    Application.setInstance(null);
  }

  private TextPageEditor open(Path file, String content) throws Exception {
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    // A one-element array carries the editor out of the lambda, which cannot assign to a local
    // variable.
    TextPageEditor[] editor = new TextPageEditor[1];
    SwingUtilities.invokeAndWait(() -> {
      // setPage is called before load, so the content is loaded with the Markdown page already in
      // place.
      editor[0] = new TextPageEditor(null, null, "text/markdown", "md");
      editor[0].setPage(new MarkdownEditorPage(editor[0], null, null));
      try {
        // The URL names the written file, while the reader supplies the same text directly.
        editor[0].load(file.toUri().toURL(), new StringReader(content));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    return editor[0];
  }

  @Test
  void commentMarkersAreTakenOutOnLoadAndPutBackOnSave() throws Exception {
    Path file = dir.resolve("a.md");
    TextPageEditor editor = open(file, MARKED);
    MarkdownEditorPage page = (MarkdownEditorPage) editor.getPage();
    SwingUtilities.invokeAndWait(() -> {
      assertEquals("abc", page.getTextEditor().getText());
      // The commented "b" is highlighted.
      assertEquals(1, page.getTextEditor().getHighlighter().getHighlights().length);
      try {
        // Inserting X at offset 0 moves b from offset 1 to 2; the save must put the markers back
        // around b at its new place.
        page.getSourceDocument().insertString(0, "X", null);
        editor.saveDocument();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // The saved file differs from the loaded one only by the leading X, so the markers were
    // restored around the same b.
    assertEquals("X" + MARKED, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
  }

  @Test
  void addedCommentIsSavedAndUndone() throws Exception {
    Path file = dir.resolve("b.md");
    TextPageEditor editor = open(file, "abc");
    MarkdownEditorPage page = (MarkdownEditorPage) editor.getPage();
    SwingUtilities.invokeAndWait(() -> {
      // Offsets 1 to 2 cover the b in abc.
      page.getCommentManager().addComment(1, 2, "ann", "fix");
      ReviewPanel panel = page.getReviewPanel();
      panel.setActive(true);
      assertEquals(1, panel.getList().getModel().getSize());
      assertEquals("fix", panel.getList().getModel().getElementAt(0).getComment().getText());
      // The timestamp is the time the comment was added, so only the text before and after it is
      // compared.
      String saved = read(page);
      assertTrue(saved.startsWith("a<!--oxy_comment_start author=\"ann\" timestamp=\""), saved);
      assertTrue(saved.endsWith("comment=\"fix\"-->b<!--oxy_comment_end-->c"), saved);
      // Undo removes the comment again.
      page.getTextEditor().getUndoManager().undo();
      // After the undo the reader output has no markers left, only abc.
      assertEquals("abc", read(page));
    });
  }

  @Test
  void previewShowsTheConvertedDocument() throws Exception {
    TextPageEditor editor = open(dir.resolve("c.md"), "# Hello\n\nWorld");
    MarkdownEditorPage page = (MarkdownEditorPage) editor.getPage();
    SwingUtilities.invokeAndWait(() -> {
      // The HTML preview text comes from the source helper; shown must stay empty, which means no
      // error was reported through the replaced Application.
      String html = page.getSourceHelper().getShownText(TopicFormat.HTML);
      assertTrue(html.contains("Hello"), html);
      assertTrue(shown.isEmpty(), shown.toString());
    });
  }

  /**
   * createReader(true) yields the text with comment markers, as the assertions above show. An
   * IOException becomes unchecked so the helper can be used inside lambdas.
   */
  private static String read(MarkdownEditorPage page) {
    try {
      return ro.dalvetec.basic.io.IOUtil.read(page.createReader(true)).toString();
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
