package ro.dalvetec.contentcompletion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.contentcompletion.codetemplates.CodeTemplateSaveListener;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionsMap;

/**
 * Code templates: the templates of the additional folder are offered by prefix, also when the
 * prefix differs in case and the match ignores case.
 */
public class CodeTemplateManagerTest {

  @TempDir
  Path dir;

  @Test
  public void folderTemplateOfferedByPrefix() throws Exception {
    Files.write(dir.resolve("p.xml"), ("<codeTemplate xmlns=\"http://www.valtevik.com/ns/code-template\">"
        + "<name>para</name><contentType>text/xml</contentType><content>&lt;p/&gt;</content></codeTemplate>")
        .getBytes(StandardCharsets.UTF_8));
    OptionsMap options = new OptionsMap(false, null);
    options.setObjectArrayProperty("code-templates", new CTItem[0]);
    options.setStringProperty("additional.code.templates.folder", dir.toFile().getAbsolutePath());
    CodeTemplateManager manager = CodeTemplateManager.create(options, false, false);

    List<CompletionItem> items = manager.getProvider("text/xml", null).getCompletions("pa", true);
    assertNotNull(items);
    assertEquals("para", items.get(0).getRenderString());
    assertEquals("<p/>", items.get(0).getInsertString());
    // Case-insensitive: the prefix is lowercased as the names are.
    items = manager.getProvider("text/xml", null).getCompletions("PA", false);
    assertNotNull(items);
    assertEquals("para", items.get(0).getRenderString());
  }

  /**
   * On a fresh profile, saving a code template reloads the templates of the shared manager,
   * which starts from the default (empty) user templates.
   */
  @Test
  public void savedTemplateReloadsOnFreshProfile() throws Exception {
    Options.setFixedOptionsFileName(dir.toString());
    boolean[] reloaded = new boolean[1];
    Path template = Files.createDirectories(dir.resolve("codeTemplates")).resolve("t.xml");
    new CodeTemplateSaveListener(() -> reloaded[0] = true).editorSaved(template.toUri().toURL());
    assertNotNull(CodeTemplateManager.getInstance());
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(reloaded[0]);
  }
}
