package ro.dalvetec.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.workspace.api.options.ConfigResource;

/**
 * Templates held by configuration resources become a category named after the resource.
 */
public class ConfigResourceTemplateScannerTest {

  /**
   * A resource in memory.
   */
  private static ConfigResource resource(String name, String content, ConfigResource... children) {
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
  public void resourceFolderBecomesACategoryWithItsTemplates() throws Exception {
    List<BaseAbstractTemplate> seen = new ArrayList<>();
    ConfigResourceTemplateScanner scanner = new ConfigResourceTemplateScanner(
        0, seen::add);
    ConfigResource root = resource("R", null,
        resource("t.xml", "<t/>"),
        resource("t.properties", "displayName=T"),
        resource("empty", null));

    TemplateCategory category = scanner.scanFolder(root, List.of("R")).get();

    assertEquals("R", category.getName());
    assertEquals(1, category.getTemplates().size());
    assertTrue(category.getTemplates().get(0) instanceof ConfigResourceBasedTemplate);
    assertEquals(1, seen.size());
    // The empty folder gives no subcategory.
    assertTrue(category.getSubCategories().isEmpty());
  }
}
