/*
 * Runs the generator's main class as a separate Java process on a temporary folder of HTML pages,
 * then checks the llms.txt index and the Markdown pages it writes. classPath gives the child
 * process the tests' class path so it can load the generator. Each test waits for the process with
 * a time limit before it reads the files the process produced.
 */
package ro.dalvetec.util.docs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generator writes a Markdown page per Javadoc page and the llms.txt index, with the default
 * stylesheet.
 */
public class JavadocLlmsTxtGeneratorTest {

  /**
   * @return The class path of the tests (the JUnit console launcher keeps it in its class loader).
   */
  private static String classPath() {
    StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
    // When the tests are loaded through a URL class loader, java.class.path lacks that loader's
    // entries, so its URLs are appended. With any other loader, only the property is used.
    if (JavadocLlmsTxtGeneratorTest.class.getClassLoader() instanceof URLClassLoader) {
      for (URL url : ((URLClassLoader) JavadocLlmsTxtGeneratorTest.class.getClassLoader()).getURLs()) {
        cp.append(File.pathSeparator).append(url.getPath());
      }
    }
    return cp.toString();
  }

  @Test
  public void pagesAndIndexAreWritten(@TempDir Path dir) throws Exception {
    Path pkg = Files.createDirectories(dir.resolve("pkg"));
    Files.writeString(pkg.resolve("Foo.html"), "<html><body><main><h1>Class Foo</h1>"
        + "<p>Uses <a href=\"Bar.html\">Bar</a>.</p></main></body></html>");

    // Reuses the java launcher of the running JDK. The two arguments are the folder to scan and
    // the text that, as the first assertion shows, heads the index.
    Process process = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", classPath(),
        JavadocLlmsTxtGenerator.class.getName(), dir.toString(), "My API")
        .redirectErrorStream(true).start();
    // The merged output is drained into the test's output. A child process that writes a lot can
    // block on a full pipe if nobody reads it, and then waitFor would only time out.
    process.getInputStream().transferTo(System.out);
    // waitFor returns false when the sixty seconds pass before the process ends.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());

    // The index lists each page under its h1 text, with a link relative to the scanned folder
    // whose .html becomes .md. Windows line endings are turned into \n so the comparison holds on
    // any platform.
    assertEquals("# My API\n\n## API Pages\n\n- [Class Foo](pkg/Foo.md)\n",
        Files.readString(dir.resolve("llms.txt"), StandardCharsets.UTF_8).replace("\r\n", "\n"));
    // In the page, the h1 becomes a Markdown heading and the link to Bar.html points to Bar.md. No
    // line endings are normalised here, so the page must be written with \n.
    assertEquals("# Class Foo\n\nUses [Bar](Bar.md).\n",
        Files.readString(pkg.resolve("Foo.md"), StandardCharsets.UTF_8));
  }

  @Test
  public void utf8PageKeepsItsCharacters(@TempDir Path dir) throws Exception {
    // The page is written explicitly as UTF-8 so the test does not depend on the platform's
    // default charset. The page has no main element, and its heading still reaches both the index
    // and the page.
    Files.writeString(dir.resolve("Foo.html"), "<html><body><h1>Caf\u00e9 \u2014 API</h1></body></html>",
        StandardCharsets.UTF_8);
    Process process = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", classPath(), JavadocLlmsTxtGenerator.class.getName(), dir.toString(), "My API")
        .redirectErrorStream(true).start();
    process.getInputStream().transferTo(System.out);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // Unlike the first test, the exit value is not checked; only the written files are.
    assertTrue(Files.readString(dir.resolve("llms.txt"), StandardCharsets.UTF_8).contains("- [Caf\u00e9 \u2014 API](Foo.md)"));
    assertEquals("# Caf\u00e9 \u2014 API\n", Files.readString(dir.resolve("Foo.md"), StandardCharsets.UTF_8));
  }
}
