/*
 * Writes a build file that imports common.xml and includes x.xml with a nested file element. It
 * builds the hierarchy with AntModuleHandler and checks the recorded references, their levels and
 * lines, the dependents and the timestamp.
 */
package ro.dalvetec.exml.modules.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;

/**
 * The Ant build-file hierarchy.
 */
class AntModuleHandlerTest {

  /**
   * Imports and includes of the root project are recorded, nested resources resolve against basedir,
   * and an imported file that imports back gets the root as dependent.
   */
  @Test
  void buildsImportHierarchy(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("build.xml"), ("<project basedir=\"sub\"><import file=\"common.xml\"/>"
        + "<include file=\"x.xml\"><file file=\"y.xml\"/></include></project>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("common.xml"), "<project/>".getBytes(StandardCharsets.UTF_8));
    String base = dir.toUri().toURL().toString();
    AntModuleHandler handler = new AntModuleHandler(true);
    ModuleDocument root = handler.build(base + "build.xml");
    String refs = root.getReferences().stream()
        .map(r -> r.getUrl().substring(base.length()) + ":" + r.getLevel() + "@" + r.getLocations().get(0).getStartLine())
        .collect(Collectors.joining(" "));
    // The import gets level 1 and the include and its nested file get level 2; y.xml resolves
    // against basedir sub to sub/y.xml, while x.xml stays at the folder root.
    assertEquals("common.xml:1@1 x.xml:2@1 sub/y.xml:2@1", refs);
    assertEquals(base + "build.xml", handler.getDocument(base + "common.xml").getDependents().get(0).getUrl());
    // x.xml is never written, and it has no dependents.
    assertEquals(0, handler.getDocument(base + "x.xml").getDependents().size());
    assertEquals(new File(dir.toFile(), "build.xml").lastModified(), root.getTimestamp());
  }
}
