/*
 * Calls ProfilingConditionsTool.executeFunction with a JSON arguments string, the way its host
 * does, and parses the JSON text it returns. The tool works through the global Application
 * instance, so each test installs its own instance and restores the previous one in finally. A
 * StandaloneApplication with an empty workspace yields a sample report with no document. A plain
 * Application makes the tool throw ExternalServiceException.
 */
package ro.dalvetec.exml.profiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.plugin.ai.ExternalServiceException;
import ro.dalvetec.exml.project.ProjectController;

/**
 * The get_profiling_conditions AI function, called as its host calls it.
 */
public class ProfilingConditionsToolTest {

  @Test
  public void reportsSampleAttributesWhenNoDocumentIsOpen() throws Exception {
    Application previous = Application.getInstance();
    StandaloneApplication app = new StandaloneApplication(null);
    // A workspace with no opened editors.
    app.setWorkspaceController((ProjectController) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ProjectController.class}, (o, m, a) -> null));
    Application.setInstance(app);
    try {
      ProfilingConditionsTool tool = new ProfilingConditionsTool();
      JSONObject result = new JSONObject(
          tool.executeFunction("{\"explanation\":\"x\"}", new HashMap<>()));
      // With no document there is no document type, and the condition sets array is present but
      // empty.
      assertFalse(result.has("document_type"));
      assertEquals(0, result.optJSONArray("condition_sets").length());
      // The first profiling attribute is flagged as the unmodified sample, with false as the
      // fallback if the flag is absent.
      assertTrue(((JSONObject) result.optJSONArray("profiling_attributes").get(0))
          .optBoolean("is_unmodified_sample", false));
      assertTrue(result.optJSONArray("notes").getString(0).startsWith("No document could be determined"));

      // An explicit document_url that names a missing file is rejected with an exception rather
      // than answered with the sample report.
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
          () -> tool.executeFunction(
              "{\"document_url\":\"/nonexistent/none.dita\",\"explanation\":\"x\"}", new HashMap<>()));
      assertTrue(e.getMessage().contains("does not exist"));
    } finally {
      Application.setInstance(previous);
    }
  }

  @Test
  public void refusesOutsideTheStandaloneApplication() {
    Application previous = Application.getInstance();
    // A plain Application, not a StandaloneApplication, is what makes the tool refuse.
    Application.setInstance(new Application());
    try {
      assertThrows(ExternalServiceException.class,
          () -> new ProfilingConditionsTool().executeFunction("{\"explanation\":\"x\"}", new HashMap<>()));
    } finally {
      Application.setInstance(previous);
    }
  }
}
