/*
 * Reads a whole Reader or file into memory and writes a whole string to a URL in UTF-8. The
 * reading methods close the reader they read, and the writer is closed by try-with-resources.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Reading and writing whole texts.
 */
public class IOUtil {
  /**
   * Private constructor.
   */
  private IOUtil() {
  }

  /**
   * Reads all the characters of a reader, then closes it.
   *
   * @param reader The reader.
   * @return The content.
   * @throws IOException If reading fails.
   */
  public static StringBuilder read(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    try {
      char[] buf = new char[8192];
      int n;
      while ((n = reader.read(buf)) != -1) {
        sb.append(buf, 0, n);
      }
    } finally {
      // Closed in finally, so the reader is released even when a read fails; callers cannot reuse
      // it afterwards.
      reader.close();
    }
    return sb;
  }

  /**
   * Reads a file.
   *
   * @param file     The file.
   * @param encoding The encoding of the file.
   * @return The content.
   * @throws IOException If reading fails.
   */
  public static String readFile(File file, String encoding) throws IOException {
    // The file stream is closed by read, through the InputStreamReader it feeds.
    return read(new InputStreamReader(new FileInputStream(file), encoding)).toString();
  }

  /**
   * Writes a text at an URL (a local file or a writable connection), in UTF-8.
   *
   * @param url     The URL.
   * @param content The text.
   * @throws IOException If writing fails.
   */
  public static void saveInURLWithUTF8(URL url, String content) throws IOException {
    // Which URLs can be opened for writing depends on URLUtil.openOutputStream.
    OutputStream os = URLUtil.openOutputStream(url);
    // Closing the writer flushes the encoder and closes os, so all bytes are written out by the
    // time the block ends.
    try (Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
      w.write(content);
    }
  }
}
