/*
 * Concatenates the files with one extension found in the web folder of each plugin, and
 * readJavaScript and readStylesheet wrap the result in a StringReader. Nothing is cached: every
 * call lists the folders and reads the files again.
 */
package ro.dalvetec.ecss.webapp.plugin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Reads the web resources the plugins give the web editor: the JavaScript and CSS files in the
 * "web" folder of each enabled plugin, in the order of the plugins and then of the file names,
 * joined in one bundle.
 */
public class PluginResourceReader {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(PluginResourceReader.class.getName());
  /**
   * The folder of a plugin that holds its web resources.
   */
  static final String WEB_FOLDER = "web";

  /**
   * @return The JavaScript of all plugins.
   */
  public Reader readJavaScript() {
    return new StringReader(read(".js"));
  }

  /**
   * @return The CSS of all plugins.
   */
  public Reader readStylesheet() {
    return new StringReader(read(".css"));
  }

  /**
   * @param extension The file extension, like ".js".
   * @return The files with that extension, joined.
   */
  private static String read(String extension) {
    StringBuilder bundle = new StringBuilder();
    for (PluginDescriptor descriptor : PluginManager.getInstance().getPluginDescriptors()) {
      // Plugins disabled from file, or with no base folder, contribute nothing.
      if (descriptor.isDisabledFromFile() || descriptor.getBaseDir() == null) {
        continue;
      }
      // listFiles returns null when the web folder is missing or cannot be listed, which skips the
      // plugin; the filter leaves out subfolders.
      File[] files = new File(descriptor.getBaseDir(), WEB_FOLDER).listFiles(
          f -> f.isFile() && f.getName().endsWith(extension));
      if (files != null) {
        // Files sort by path name, so a.js comes before b.js within a plugin, while the plugins
        // keep the descriptor order.
        Arrays.sort(files);
        for (File file : files) {
          try {
            // Each file is decoded as UTF-8 and followed by a newline, so its last line never runs
            // into the next file; an unreadable file is logged and left out, and the others are
            // still read.
            bundle.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
          } catch (IOException e) {
            logger.warn("Cannot read the plugin resource " + file + ": " + e.getMessage(), e);
          }
        }
      }
    }
    return bundle.toString();
  }
}
