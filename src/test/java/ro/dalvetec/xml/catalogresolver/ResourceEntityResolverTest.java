/*
 * Writes a DTD, a catalog that maps an http system identifier on the reserved .invalid domain to
 * that DTD, and a document that names the identifier. It then parses with Xerces through a
 * ResourceEntityResolver over the catalog's entity resolver. The entity e exists only in the DTD,
 * so the text check proves the DTD was read through the catalog.
 */
package ro.dalvetec.xml.catalogresolver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Xerces reads a DTD through the catalog mapping of its system identifier.
 */
public class ResourceEntityResolverTest {

  @Test
  public void testDoctypeResolvedThroughCatalog(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("y.dtd"), "<!ELEMENT r (#PCDATA)><!ENTITY e \"from the catalog\">".getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("catalog.xml"), ("<catalog xmlns='urn:oasis:names:tc:entity:xmlns:xml:catalog'>"
        + "<system systemId='http://x.invalid/y.dtd' uri='y.dtd'/></catalog>").getBytes(StandardCharsets.UTF_8));
    File doc = dir.resolve("doc.xml").toFile();
    Files.write(doc.toPath(), "<!DOCTYPE r SYSTEM 'http://x.invalid/y.dtd'><r>&e;</r>".getBytes(StandardCharsets.UTF_8));
    // The catalog list is process-wide state, so it is emptied in finally.
    CatalogResolverFactory.setCatalogs(List.of(dir.resolve("catalog.xml").toUri().toURL()));
    try {
      DOMParser parser = new DOMParser();
      parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver",
          new ResourceEntityResolver(CatalogResolverFactory.getEntityResolver(), false));
      parser.parse(doc.toURI().toString());
      assertEquals("from the catalog", parser.getDocument().getDocumentElement().getTextContent());
    } finally {
      CatalogResolverFactory.setCatalogs(List.of());
    }
  }
}
