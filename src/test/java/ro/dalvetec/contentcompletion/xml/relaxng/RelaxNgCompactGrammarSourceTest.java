package ro.dalvetec.contentcompletion.xml.relaxng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarLoaderImpl;

/**
 * Grammar completion from a RELAX NG compact schema: its elements and their attributes.
 */
public class RelaxNgCompactGrammarSourceTest {

  @Test
  public void testElementsOfCompactSchema(@TempDir Path dir) throws Exception {
    Path rnc = dir.resolve("t.rnc");
    Files.write(rnc, ("default namespace = \"urn:x\"\nstart = element r { p+ }\n"
        + "p = element p { attribute kind { \"x\" | \"y\" }?, text }\n").getBytes(StandardCharsets.UTF_8));
    URL url = rnc.toUri().toURL();
    GrammarLoaderImpl loader = new GrammarLoaderImpl(new RelaxNgCompactGrammarSource(), true);
    loader.loadGrammars(new URL[] {url}, null, url.toString(), null);
    assertNull(loader.getLoadingErrors());

    List<CIElement> elements = loader.getElements();
    assertEquals(List.of("r", "p"), elements.stream().map(CIElement::getName).toList());
    assertEquals("urn:x", elements.get(1).getNamespace());
    CIAttribute kind = elements.get(1).getAttributes().get(0);
    assertEquals("kind", kind.getName());
    assertEquals(List.of("x", "y"), kind.getValues());
  }

  /**
   * A schema document referred twice with externalRef gives its elements once.
   */
  @Test
  public void testExternalRefReadOnce(@TempDir Path dir) throws Exception {
    String rng = "http://relaxng.org/ns/structure/1.0";
    Files.write(dir.resolve("p.rng"), ("<element name='p' xmlns='" + rng + "'><empty/></element>")
        .getBytes(StandardCharsets.UTF_8));
    Path main = dir.resolve("main.rng");
    Files.write(main, ("<element name='r' xmlns='" + rng + "'><externalRef href='p.rng'/>"
        + "<externalRef href='p.rng'/></element>").getBytes(StandardCharsets.UTF_8));
    URL url = main.toUri().toURL();
    GrammarLoaderImpl loader = new GrammarLoaderImpl(new RelaxNGSchemaReader(false), true);
    loader.loadGrammars(new URL[] {url}, null, url.toString(), null);
    assertNull(loader.getLoadingErrors());
    assertEquals(List.of("r", "p"), loader.getElements().stream().map(CIElement::getName).toList());
  }
}
