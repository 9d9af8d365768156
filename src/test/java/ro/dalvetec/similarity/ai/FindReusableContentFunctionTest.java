/*
 * Runs the find_possible_reusable_content tool directly with JSON arguments and reads its JSON
 * reply. A standalone application with an empty editor area is installed as the global Application
 * instance before each test, and the previous instance is put back afterwards so other tests see
 * it unchanged. One test finds identical paragraphs in a temporary folder; the other checks the
 * error text when no folder can be found.
 */
package ro.dalvetec.similarity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.StandaloneWorkspaceController;

/**
 * The AI tool find_possible_reusable_content in the standalone application.
 */
class FindReusableContentFunctionTest {

  /**
   * The global instance in place before the test, possibly null; restore puts it back.
   */
  private Application previous;

  @BeforeEach
  void install() {
    previous = Application.getInstance();
    StandaloneApplication app = new StandaloneApplication(null);
    app.setWorkspaceController(new StandaloneWorkspaceController(new EditorAreaManager(new EditorArea())));
    Application.setInstance(app);
  }

  @AfterEach
  void restore() {
    Application.setInstance(previous);
  }

  /**
   * Two files holding the same paragraph give one group of two, as percents.
   */
  @Test
  void findsTheDuplicateParagraphs(@TempDir Path dir) throws Exception {
    // The two topics differ only in their id, so their p elements hold the same text.
    Files.write(dir.resolve("a.dita"), "<topic id=\"a\"><body><p>Press the red button to start.</p></body></topic>".getBytes());
    Files.write(dir.resolve("b.dita"), "<topic id=\"b\"><body><p>Press the red button to start.</p></body></topic>".getBytes());
    // search_folder names the folder, elements_to_search limits the search to p, and explanation
    // is required input that no assertion checks; the second argument to executeFunction is an
    // empty map.
    String args = new JSONObject().put("search_folder", dir.toString()).put("elements_to_search", "p")
        .put("explanation", "x").toString();
    JSONObject result = new JSONObject(new FindReusableContentFunction().executeFunction(args, new HashMap<>()));
    // optInt with -1 as the default makes a missing key fail the assertion instead of reading as
    // 0.
    assertEquals(1, result.optInt("totalGroupsFound", -1));
    JSONObject group = (JSONObject) result.optJSONArray("groups").get(0);
    // Identical text gives 100 percent, and the group counts two occurrences, one per file.
    assertEquals(100, group.optInt("minimumSimilarityPercent", -1));
    assertEquals(2, group.optInt("occurrenceCount", -1));
    assertEquals("Press the red button to start.",
        ((JSONObject) group.optJSONArray("elements").get(0)).getString("elementContent"));
  }

  /**
   * With no project, no open map and no search_folder, the folder is asked for.
   */
  @Test
  void needsAFolderWithoutProject() {
    // The installed application has no project and no open map, and the arguments give no
    // search_folder, so the function throws IllegalArgumentException with this exact message.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> new FindReusableContentFunction().executeFunction("{\"explanation\":\"x\"}", new HashMap<>()));
    assertEquals("No project is currently open and no DITA map is open in the DITA Maps Manager; "
        + "the 'search_folder' parameter is required.", e.getMessage());
  }
}
