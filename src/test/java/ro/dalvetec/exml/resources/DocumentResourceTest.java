package ro.dalvetec.exml.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Documents loaded for changes without an editor.
 */
public class DocumentResourceTest {

  /**
   * A document is saved in the encoding its XML declaration names.
   */
  @Test
  public void testSaveKeepsEncoding(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("doc.xml");
    String text = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<doc>caf\u00e9</doc>\n";
    Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
    DocumentResource resource = new DocumentResource(file.toUri().toURL(), "xml");
    resource.getDocument();
    resource.save(false);
    assertEquals(text, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
  }
}
