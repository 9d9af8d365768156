/*
 * Checks that a document type rule that tests a front matter property picks the type of a Markdown
 * file that is not open. The test stores one type in the shared Options and reloads the
 * DocumentTypeRepository. It writes a file whose front matter sets kind to note, installs a
 * StandaloneApplication with a do-nothing project controller, then asks ProfilingConditionsTool
 * for the type. Options and the application instance are global, so the finally block restores
 * both.
 */
package ro.dalvetec.exml.editor.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.profiling.ProfilingConditionsTool;
import ro.dalvetec.exml.project.ProjectController;

/**
 * The document type of a Markdown file is chosen by its front matter.
 */
public class FrontMatterDocumentTypeTest {

  @Test
  public void frontMatterChoosesTheDocumentType(@TempDir Path dir) throws Exception {
    DocumentTypePO type = new DocumentTypePO();
    type.setName("Notes");
    // Only "Markdown", "kind" and "note" are not wildcards; front matter is read as a Markdown
    // element whose top properties become attributes, so kind: note can meet this rule.
    type.setDoctypeRules(new DocumentTypeRulePO[] {
        new DocumentTypeRulePO("*", "Markdown", "*", "*", "kind", "*", "note", null)});
    Options.getInstance().setObjectArrayProperty("document.types", new DocumentTypePO[] {type});
    // Reloaded so the repository works from the type just stored in the options.
    DocumentTypeRepository.getInstance().reloadFromOptions();
    File md = dir.resolve("a.md").toFile();
    Files.write(md.toPath(), "---\nkind: note\n---\n# Body\n".getBytes(StandardCharsets.UTF_8));
    Application previous = Application.getInstance();
    StandaloneApplication app = new StandaloneApplication(null);
    // The proxy answers every call with null, which is enough for the tool to run without a
    // project.
    app.setWorkspaceController((ProjectController) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ProjectController.class}, (o, m, a) -> null));
    // The previous instance is kept so the finally block can put it back.
    Application.setInstance(app);
    try {
      // The document is not open: its type is detected from the file.
      JSONObject result = new JSONObject(new ProfilingConditionsTool().executeFunction(
          new JSONObject().put("explanation", "x").put("document_url", md.toURI().toString()).toString(),
          new HashMap<>()));
      assertEquals("Notes", result.optString("document_type"));
    } finally {
      Application.setInstance(previous);
      // An empty array, then a reload, so later tests do not see the Notes type.
      Options.getInstance().setObjectArrayProperty("document.types", new DocumentTypePO[0]);
      DocumentTypeRepository.getInstance().reloadFromOptions();
    }
  }
}
