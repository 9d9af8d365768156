/*
 * Before each test, installs a StandaloneApplication with a fresh StandaloneWorkspaceController as
 * the global Application, and restores the old instance after, because GrepProjectTool finds the
 * project through it. The test builds a project over a temporary folder holding two XML files. It
 * then runs the tool over the whole project and over one folder, parsing the JSON results.
 */
package ro.dalvetec.exml.project.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * The AI tool grep_project searching the project made with File &gt; New &gt; Project.
 */
class GrepProjectToolTest {

  /**
   * The instance that was global before the test, put back in restore.
   */
  private Application previous;
  private StandaloneWorkspaceController workspace;

  @BeforeEach
  void install() {
    previous = Application.getInstance();
    StandaloneApplication app = new StandaloneApplication(null);
    workspace = new StandaloneWorkspaceController(new EditorAreaManager(new EditorArea()));
    app.setWorkspaceController(workspace);
    Application.setInstance(app);
  }

  @AfterEach
  void restore() {
    // Runs before the global instance is swapped back, while this test's workspace is still
    // installed.
    workspace.open(null);
    Application.setInstance(previous);
  }

  /**
   * A new project over its folder: the whole project, or only the folder asked for, is searched.
   */
  @Test
  void searchesTheProjectFiles(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("a.xml"), "<a>hello <b>hello</b></a>".getBytes(StandardCharsets.UTF_8));
    Files.createDirectory(dir.resolve("sub"));
    Files.write(dir.resolve("sub/b.xml"), "<b>hello</b>".getBytes(StandardCharsets.UTF_8));
    // Creates demo.xpr in the folder whose files are then searched.
    workspace.newProject(dir.resolve("demo.xpr").toUri().toURL(), true, true);

    JSONObject all = new JSONObject(new GrepProjectTool().executeFunction(
        "{\"textToFind\":\"hello\",\"explanation\":\"x\"}", new HashMap<>()));
    // 3 = 2 matches of "hello" in a.xml plus 1 in sub/b.xml; the tag names a and b do not match.
    assertEquals(3, all.optInt("totalMatchesCount", -1));
    // Per-file results are keyed by the canonical file URL string, so the expected key is built
    // from the canonical file.
    URL a = dir.resolve("a.xml").toFile().getCanonicalFile().toURI().toURL();
    assertEquals(2, all.optJSONObject("resultsPerFile").optJSONObject(a.toString()).optInt("totalMatchesCount", -1));

    // folderPaths is relative to the project folder, so "sub" limits the search to sub/b.xml,
    // giving 1 match.
    JSONObject sub = new JSONObject(new GrepProjectTool().executeFunction(
        "{\"textToFind\":\"hello\",\"explanation\":\"x\",\"folderPaths\":[\"sub\"]}", new HashMap<>()));
    assertEquals(1, sub.optInt("totalMatchesCount", -1));
  }
}
