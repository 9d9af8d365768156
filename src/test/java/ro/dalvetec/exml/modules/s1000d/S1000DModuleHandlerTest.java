/*
 * Writes an XML catalog that maps one DMC identifier to dm040.xml, and a data module whose dmRef
 * carries the matching dmCode attributes. It then builds the hierarchy of that data module twice,
 * before and after the target file exists.
 */
package ro.dalvetec.exml.modules.s1000d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * S1000D references.
 */
class S1000DModuleHandlerTest {

  /**
   * The catalog list is kept in CatalogResolverFactory and shared, so each test ends by setting it
   * back to an empty list.
   */
  @AfterEach
  void resetCatalogs() {
    CatalogResolverFactory.setCatalogs(Collections.emptyList());
  }

  /**
   * A dmRef builds its DMC identifier, which the catalog maps to a local file; without the file
   * the reference is dropped.
   */
  @Test
  void resolvesDataModuleReference(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("cat.xml"), ("<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">"
        + "<uri name=\"DMC-MYPRJ-A-00-00-00-00A-040A-D\" uri=\"dm040.xml\"/></catalog>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("main.xml"), ("<dmodule><dmRef><dmRefIdent><dmCode modelIdentCode=\"MYPRJ\" systemDiffCode=\"A\""
        + " systemCode=\"00\" subSystemCode=\"0\" subSubSystemCode=\"0\" assyCode=\"00\" disassyCode=\"00\""
        + " disassyCodeVariant=\"A\" infoCode=\"040\" infoCodeVariant=\"A\" itemLocationCode=\"D\"/>"
        + "</dmRefIdent></dmRef></dmodule>").getBytes(StandardCharsets.UTF_8));
    CatalogResolverFactory.setCatalogs(Collections.singletonList(dir.resolve("cat.xml").toUri().toURL()));
    String main = dir.resolve("main.xml").toUri().toURL().toString();

    // dm040.xml does not exist yet, so the reference is dropped even though the catalog maps it.
    assertEquals(0, new S1000DModuleHandler().build(main).getReferences().size());

    Files.write(dir.resolve("dm040.xml"), "<dmodule/>".getBytes(StandardCharsets.UTF_8));
    // A new handler does the second build; the single reference now has level 21 and points at the
    // mapped file.
    ModuleDocument doc = new S1000DModuleHandler().build(main);
    assertEquals(1, doc.getReferences().size());
    assertEquals(21, doc.getReferences().get(0).getLevel());
    assertTrue(doc.getReferences().get(0).getUrl().endsWith("/dm040.xml"));
  }
}
