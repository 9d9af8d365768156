/*
 * Builds a plugins folder with one enabled and one disabled plugin, each with web files, and
 * checks that the reader joins only the enabled plugin's JavaScript and stylesheet files. The
 * plugin manager's static instance and folder are set before the reads and reset in the finally
 * block, so later tests start from a clean state.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.plugin.PluginManager;

/**
 * The JavaScript and CSS bundle of the plugins.
 */
public class PluginResourceReaderTest {

  /**
   * Reads one character at a time until -1 and gathers the text; the reader is not closed here.
   */
  private static String read(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = reader.read()) != -1) {
      sb.append((char) c);
    }
    return sb.toString();
  }

  /**
   * The web files of the enabled plugins are joined; a disabled plugin gives nothing.
   */
  @Test
  public void testBundle(@TempDir Path dir) throws Exception {
    Path web = Files.createDirectories(dir.resolve("a/web"));
    Files.write(dir.resolve("a/plugin.xml"), "<plugin id=\"a\" name=\"A\" version=\"1\"/>".getBytes(StandardCharsets.UTF_8));
    Files.write(web.resolve("a.js"), "console.log(1)".getBytes(StandardCharsets.UTF_8));
    Files.write(web.resolve("b.css"), "p {}".getBytes(StandardCharsets.UTF_8));
    Path off = Files.createDirectories(dir.resolve("b/web"));
    Files.write(dir.resolve("b/plugin.xml"), "<plugin id=\"b\" name=\"B\" version=\"1\" disabled=\"true\"/>"
        .getBytes(StandardCharsets.UTF_8));
    Files.write(off.resolve("off.js"), "off()".getBytes(StandardCharsets.UTF_8));
    // The shared instance and the plugins folder are static, so they are cleared here and again in
    // the finally block.
    PluginManager.instance = null;
    PluginManager.setPluginsDir(dir.toString());
    try {
      // Only a.js appears, followed by a newline; off() of the disabled plugin b is left out.
      assertEquals("console.log(1)\n", read(new PluginResourceReader().readJavaScript()));
      // The stylesheet gets the same treatment: b.css from plugin a, with a trailing newline.
      assertEquals("p {}\n", read(new PluginResourceReader().readStylesheet()));
    } finally {
      PluginManager.instance = null;
      PluginManager.setPluginsDir(null);
    }
  }
}
