package ro.dalvetec.exml.workspace.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Plugins validate resources through the workspace API.
 */
class ValidationUtilImplTest {

  /**
   * A file that is not well-formed gets one error on its line; a well-formed one gets none.
   */
  @Test
  void problemsOfTheResourcesGoToTheCollector(@TempDir Path dir) throws Exception {
    File bad = dir.resolve("bad.xml").toFile();
    Files.write(bad.toPath(), "<a>".getBytes(StandardCharsets.UTF_8));
    File good = dir.resolve("good.xml").toFile();
    // good.xml is well-formed, so it must add nothing to the list.
    Files.write(good.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));

    List<DocumentPositionedInfo> problems = new ArrayList<>();
    new ValidationUtilImpl().validateResources(
        Arrays.asList(bad.toURI().toURL(), good.toURI().toURL()).iterator(), false,
        found -> problems.addAll(Arrays.asList(found)));
    // Printing the list on failure shows any extra problems that were found.
    assertEquals(1, problems.size(), String.valueOf(problems));
    assertEquals(1, problems.get(0).getLine());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, problems.get(0).getSeverity());
    // The system ID is parsed as a URL, and only its file name is compared, so the check does not
    // depend on how the URL spells the path.
    assertEquals(bad.getName(), new File(new java.net.URL(problems.get(0).getSystemID()).getPath()).getName());
  }
}
