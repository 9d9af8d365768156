/*
 * Calls CompareDocumentsFunction.executeFunction the way its host does: with a JSON string of
 * parameters and an empty map, then parses the returned string as JSON. Plain file paths, not
 * URLs, are passed as left_url and right_url. A call that names only one side must throw.
 */
package ro.dalvetec.exml.editor.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AI function compare_documents, called as its host calls it: with JSON parameters.
 */
class CompareDocumentsFunctionTest {

  @TempDir
  Path tmp;

  /**
   * Two paths give the unified diff of their one changed line.
   */
  @Test
  void comparesTwoPaths() throws Exception {
    Path a = Files.writeString(tmp.resolve("a.txt"), "a\nb\n");
    Path b = Files.writeString(tmp.resolve("b.txt"), "a\nc\n");
    String json = new JSONObject().put("left_url", a.toString()).put("right_url", b.toString())
        .put("explanation", "x").toString();
    JSONObject result = new JSONObject(new CompareDocumentsFunction().executeFunction(json, new HashMap<>()));
    assertEquals("compared_now", result.getString("source"));
    // optInt with a default of -1 makes a missing count fail with a distinct value.
    assertEquals(1, result.optInt("changes_count", -1));
    assertTrue(result.getString("diff").endsWith("@@ -2,1 +2,1 @@\n-b\n+c\n"), result.getString("diff"));
  }

  /**
   * One side alone is refused.
   */
  @Test
  void oneSideIsRefused() {
    // Only left_url is given, so the call must end in IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new CompareDocumentsFunction().executeFunction(
        "{\"left_url\":\"" + tmp.resolve("a.txt") + "\",\"explanation\":\"x\"}", new HashMap<>()));
  }
}
