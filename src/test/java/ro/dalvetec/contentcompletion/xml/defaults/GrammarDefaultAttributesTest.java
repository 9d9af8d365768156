package ro.dalvetec.contentcompletion.xml.defaults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.contentcompletion.xml.defaults.GrammarDefaultAttributes.GrammarType;

/**
 * The default attribute values declared by a grammar.
 */
public class GrammarDefaultAttributesTest {

  @TempDir
  Path dir;

  @Test
  public void dtdDefaultsMakeADitaDocumentType() throws Exception {
    Path dtd = dir.resolve("t.dtd");
    Files.write(dtd, ("<!ELEMENT topic (#PCDATA)>\n<!ATTLIST topic class CDATA \"- topic/topic \" id ID #REQUIRED>\n")
        .getBytes(StandardCharsets.UTF_8));
    GrammarDefaultAttributes defaults = GrammarDefaultAttributes.read(GrammarType.DTD, dtd.toUri().toURL());
    assertEquals(Map.of("topic", Map.of("class", "- topic/topic ")), defaults.getDefaultsByElement());
    assertTrue(defaults.isDITADocumentType());
  }

  @Test
  public void relaxNgDefaultsFollowReferences() throws Exception {
    Path rng = dir.resolve("t.rng");
    Files.write(rng, ("<grammar xmlns='http://relaxng.org/ns/structure/1.0' "
        + "xmlns:a='http://relaxng.org/ns/compatibility/annotations/1.0'><start><ref name='a'/></start>"
        + "<define name='a'><element name='a'><ref name='att'/><empty/></element></define>"
        + "<define name='att'><optional><attribute name='kind' a:defaultValue='x'/></optional></define></grammar>")
        .getBytes(StandardCharsets.UTF_8));
    GrammarDefaultAttributes defaults = GrammarDefaultAttributes.read(GrammarType.RELAX_NG, rng.toUri().toURL());
    assertEquals(Map.of("a", Map.of("kind", "x")), defaults.getDefaultsByElement());
  }
}
