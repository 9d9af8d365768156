/*
 * Tests the parsers ParserCreator creates against two process-wide hooks of
 * CatalogResolverFactory, the catalog list and an editor resolver, and then tests S1000D
 * references resolved by S1000dIdentifiers. Each hook is set before parsing and reset in finally,
 * so later tests start without it. In each document the entity e takes its text from whichever DTD
 * the parser read, so the root text shows which source was used.
 */
package ro.dalvetec.xml.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.exml.validate.scanners.sch.S1000dIdentifiers;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * The parsers of the application resolve through the catalogs and the open editors, and S1000D
 * references resolve to the modules beside the document.
 */
public class ParserCreatorTest {

  /**
   * A DTD mapped in the catalog is read from the catalog; an unsaved DTD open in an editor is read
   * from the editor, not from the disk.
   */
  @Test
  public void entitiesResolveThroughCatalogsAndEditors(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("y.dtd"), "<!ELEMENT r (#PCDATA)><!ENTITY e \"from the catalog\">".getBytes(StandardCharsets.UTF_8));
    // The z.dtd on disk defines e differently from the editor text, so reading the disk would give
    // "on disk" instead of "from the editor".
    Files.write(dir.resolve("z.dtd"), "<!ELEMENT r (#PCDATA)><!ENTITY e \"on disk\">".getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("catalog.xml"), ("<catalog xmlns='urn:oasis:names:tc:entity:xmlns:xml:catalog'>"
        + "<system systemId='http://x.invalid/y.dtd' uri='y.dtd'/></catalog>").getBytes(StandardCharsets.UTF_8));
    File mapped = dir.resolve("mapped.xml").toFile();
    Files.write(mapped.toPath(), "<!DOCTYPE r SYSTEM 'http://x.invalid/y.dtd'><r>&e;</r>".getBytes(StandardCharsets.UTF_8));
    File edited = dir.resolve("edited.xml").toFile();
    Files.write(edited.toPath(), "<!DOCTYPE r SYSTEM 'z.dtd'><r>&e;</r>".getBytes(StandardCharsets.UTF_8));
    URL unsaved = dir.resolve("z.dtd").toUri().toURL();
    CatalogResolverFactory.setCatalogs(List.of(dir.resolve("catalog.xml").toUri().toURL()));
    // The editor resolver answers only for the URL of z.dtd, compared with sameFile, and returns
    // null for every other URL.
    CatalogResolverFactory.setEditorResolver(url -> url.sameFile(unsaved)
        ? new StringReader("<!ELEMENT r (#PCDATA)><!ENTITY e \"from the editor\">") : null);
    try {
      assertEquals("from the catalog", ParserCreator.newDocumentBuilder().parse(mapped)
          .getDocumentElement().getTextContent());
      StringBuilder text = new StringBuilder();
      // The reader does not validate but must still read the DTD to expand e. The handler collects
      // the root's character data.
      XMLReader reader = ParserCreator.newXRNoValid();
      reader.setContentHandler(new DefaultHandler() {
        @Override
        public void characters(char[] ch, int start, int length) {
          text.append(ch, start, length);
        }
      });
      reader.parse(new InputSource(edited.toURI().toString()));
      assertEquals("from the editor", text.toString());
    } finally {
      CatalogResolverFactory.setCatalogs(List.of());
      CatalogResolverFactory.setEditorResolver(null);
    }
  }

  /**
   * A data module code without issue and language resolves to the module file beside the
   * referencing document; a plain name resolves to nothing.
   */
  @Test
  public void s1000dReferencesResolveBesideTheDocument(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("DMC-X_004_EN-US.XML"), "<dmodule/>".getBytes(StandardCharsets.UTF_8));
    URL base = dir.resolve("main.xml").toUri().toURL();
    // The module on disk carries a language part that the reference lacks, and the reference still
    // resolves to that file.
    assertEquals("DMC-X_004_EN-US.XML",
        new File(S1000dIdentifiers.resolveResource(base, "DMC-X_004").getPath()).getName());
    assertEquals(null, S1000dIdentifiers.resolveResource(base, "foo.xml"));
  }
}
