/*
 * Creates empty data module files beside a main document and checks what CatalogUriResolver, built
 * with null and a FileSystemResolver, returns for references relative to that document.
 */
package ro.dalvetec.xml.catalogresolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A data module reference resolves to the file of its issue beside the referencing document, or
 * to a location built beside a module of the same code.
 */
public class CatalogUriResolverTest {

  @Test
  public void testResolveBesideDocument(@TempDir Path dir) throws Exception {
    for (String name : new String[] {"main.xml", "DMC-X_001-00_EN-US.XML", "DMC-X_003-00_EN-US.XML"}) {
      new File(dir.toFile(), name).createNewFile();
    }
    String base = new File(dir.toFile(), "main.xml").toURI().toURL().toExternalForm();
    CatalogUriResolver resolver = new CatalogUriResolver(null, new FileSystemResolver());

    String issue3 = new File(dir.toFile(), "DMC-X_003-00_EN-US.XML").toURI().toURL().toExternalForm();
    assertEquals(issue3, resolver.resolve("DMC-X_003-00_EN-US.XML", base).getSystemId());
    // No file exists for DMC-X_004, yet a location is still built beside the document, giving the
    // name DMC-X_004_EN-US.XML.
    assertEquals("DMC-X_004_EN-US.XML",
        new File(new java.net.URL(resolver.resolve("DMC-X_004", base).getSystemId()).getPath()).getName());
    // A plain name that is not a module code resolves to null.
    assertNull(resolver.resolve("foo.xml", base));
  }
}
