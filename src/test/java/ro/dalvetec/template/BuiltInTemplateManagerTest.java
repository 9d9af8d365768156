/*
 * Checks three sources of New Document templates through the singleton manager: the built-in ones
 * under SHOW_DEFAULTS, those in user folders listed in Options under SHOW_FILE_TEMPLATES, and
 * those built from in-memory configuration resources by getTemplatesFromConfigs. The user folder
 * option is global, so the first test resets it to an empty array in a finally block.
 */
package ro.dalvetec.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.options.ConfigResource;
import ro.dalvetec.exml.workspace.api.templates.TemplatesCategory;

/**
 * The New Document templates: the built-in ones, the ones of the user template folders and the
 * ones of configuration resources.
 */
public class BuiltInTemplateManagerTest {

  @Test
  public void builtInAndUserTemplatesAreListed(@TempDir Path dir) throws Exception {
    // With SHOW_DEFAULTS there is a single category, New_document, whose built-in templates run
    // from xml first to xspec last.
    List<TemplateCategory> categories = BuiltInTemplateManager.getInstance().getTemplates(BuiltInTemplateManager.SHOW_DEFAULTS);
    assertEquals(1, categories.size());
    TemplateCategory newDocument = categories.get(0);
    assertEquals("New_document", newDocument.getId());
    List<EditorTemplate> templates = newDocument.getTemplates();
    assertEquals("xml", templates.get(0).getExtension());
    assertEquals("xspec", templates.get(templates.size() - 1).getExtension());
    // Lookup by extension finds the template named YAML.
    assertEquals("YAML", TemplateUtil.findTemplateByExtension(1, "yaml").getName());

    // The folder name "tpl" becomes the category name, and note.properties, which shares its base
    // name with note.xml, gives that template the display name "My Note".
    Path folder = Files.createDirectories(dir.resolve("tpl"));
    Files.writeString(folder.resolve("note.xml"), "<note/>");
    Files.writeString(folder.resolve("note.properties"), "displayName=My Note");
    Options.getInstance().setStringArrayProperty("user.custom.templates.directories", new String[] {folder.toString()});
    try {
      categories = BuiltInTemplateManager.getInstance().getTemplates(BuiltInTemplateManager.SHOW_FILE_TEMPLATES);
      // findFirst().get() throws NoSuchElementException when no category is named tpl.
      TemplateCategory user = categories.stream().filter(c -> "tpl".equals(c.getName())).findFirst().get();
      assertEquals("My Note", user.getTemplates().get(0).getName());
      assertTrue(user.getTemplates().get(0) instanceof FileTemplate);
    } finally {
      Options.getInstance().setStringArrayProperty("user.custom.templates.directories", new String[0]);
    }
  }

  /**
   * A resource in memory: a folder when it has no content.
   */
  private static ConfigResource resource(String name, String content, ConfigResource... children) {
    // Builds a ConfigResource from plain values: a null content makes it a folder, and with no
    // children listEntries gives an empty iterator.
    return new ConfigResource() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public boolean isFolder() {
        return content == null;
      }

      @Override
      public Iterator<ConfigResource> listEntries() {
        return List.of(children).iterator();
      }

      @Override
      public InputStream openStream() {
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
      }
    };
  }

  @Test
  public void configResourceBecomesACategoryWithItsTemplates() {
    // R is a folder holding the file t.xml and the empty folder "empty".
    ConfigResource root = resource("R", null, resource("t.xml", "<t/>"), resource("empty", null));
    List<TemplatesCategory> categories = BuiltInTemplateManager.getInstance().getTemplatesFromConfigs(
        List.of(root), BuiltInTemplateManager.SHOW_FILE_TEMPLATES);
    assertEquals(1, categories.size());
    assertEquals("R", categories.get(0).getName());
    // Only t.xml yields a template.
    assertEquals(1, categories.get(0).getTemplates().size());
    assertTrue(categories.get(0).getTemplates().get(0) instanceof ConfigResourceBasedTemplate);
    // The empty folder gives no subcategory.
    assertTrue(categories.get(0).getChildCategories().isEmpty());
  }
}
