package ro.dalvetec.exml.validate.script;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validate-and-report call: it starts only with a licence; behind the check it runs the
 * default validation and formats its report.
 */
public class ValidateTest {

  @Test
  public void testValidateAndGenerateReport(@TempDir Path dir) throws Exception {
    Path bad = dir.resolve("bad.xml");
    Files.write(bad, "<a><b></a>".getBytes(StandardCharsets.UTF_8));
    List<URL> files = List.of(bad.toUri().toURL());

    // The start sets the headless mode: kept as it was for the other tests.
    String headless = System.getProperty("java.awt.headless");
    try {
      IOException e = assertThrows(IOException.class, () -> Validate.validateAndGenerateReport(files, "txt", false));
      assertTrue(e.getMessage().contains("no valid license"), e.getMessage());
    } finally {
      if (headless == null) {
        System.clearProperty("java.awt.headless");
      } else {
        System.setProperty("java.awt.headless", headless);
      }
    }

    // Behind the check: the default validation and the text report.
    String report = ValidateSupport.formatReport(Validate.validateFiles(files.iterator(), null, false), "txt");
    assertTrue(report.contains("bad.xml"), report);
    assertTrue(report.contains("end-tag"), report);
  }
}
