/*
 * Writes a new file from an editor template. create asks the template for its content, with the
 * editor variables expanded for the target URL, and returns without writing if that expansion is
 * cancelled. It then writes the text through the target's URLConnection, encoded by encodingOf,
 * which reads the charset from a leading XML declaration or falls back to UTF-8.
 */
package ro.dalvetec.exml.editor.pagetext.template;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.template.TemplateContentInfo;

/**
 * Writes a new file from a template: the template content, its editor variables expanded for the
 * new location, is written through the connection of the target URL (a "zip:" URL for an entry
 * of an archive).
 */
public final class TemplateFileCreator {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateFileCreator.class.getName());

  /**
   * The encoding declared in an XML declaration.
   */
  private static final Pattern XML_ENCODING =
      Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)[\"']");

  private TemplateFileCreator() {
  }

  /**
   * Creates the file.
   *
   * @param folder The folder of the new file.
   * @param fileName The name of the new file.
   * @param context The archive browser the file is created in.
   * @param template The template.
   * @param target The URL of the new file.
   * @throws IOException If the file cannot be written.
   */
  public static void create(File folder, String fileName, ArchiveBrowser context,
      EditorTemplateWithContent template, URL target) throws IOException {
    String content;
    try {
      // Variables are expanded for target.toString(). A CancelledException here ends create before
      // any connection is opened.
      TemplateContentInfo info = template.getContentInfo(target.toString());
      // A template without content gives no content info: the file is created empty.
      content = info != null ? info.getContent() : null;
    } catch (CancelledException e) {
      // The user cancelled the expansion of the template variables: nothing is written.
      logger.debug("Creating " + fileName + " in " + folder + " was cancelled");
      return;
    }
    // Null content becomes the empty string, so an empty file is still written and encodingOf
    // never receives null.
    if (content == null) {
      content = "";
    }
    URLConnection connection = target.openConnection();
    // Output is enabled before the stream is requested, because setDoOutput cannot be called once
    // the connection is made.
    connection.setDoOutput(true);
    try (OutputStream os = connection.getOutputStream()) {
      os.write(content.getBytes(encodingOf(content)));
    }
  }

  /**
   * @param content The content.
   * @return The encoding of its XML declaration, UTF-8 if it has none or an unknown one.
   */
  private static Charset encodingOf(String content) {
    // The pattern is anchored with ^, so only a declaration at the very start counts. For example,
    // <?xml version="1.0" encoding="ISO-8859-1"?> gives group 1 ISO-8859-1, while leading
    // whitespace before it gives UTF-8.
    Matcher m = XML_ENCODING.matcher(content);
    if (m.find()) {
      try {
        // Both IllegalCharsetNameException and UnsupportedCharsetException extend
        // IllegalArgumentException, so any bad name falls through to UTF-8.
        return Charset.forName(m.group(1));
      } catch (IllegalArgumentException e) {
        logger.warn("Unknown encoding: " + m.group(1));
      }
    }
    return StandardCharsets.UTF_8;
  }
}
