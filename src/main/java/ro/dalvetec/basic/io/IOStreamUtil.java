/*
 * Static helpers that close any Closeable without an exception and copy characters from a Reader
 * to a Writer, either a bounded count or up to the end. Neither copy closes or flushes its
 * streams.
 */
package ro.dalvetec.basic.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers.
 */
public class IOStreamUtil {
  /**
   * Private constructor.
   */
  private IOStreamUtil() {
  }

  /**
   * Closes a stream, ignoring errors.
   *
   * @param closeable The stream, may be <code>null</code>.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // Only IOException is swallowed; a RuntimeException from close still propagates.
        closeable.close();
      } catch (IOException e) {
        // Ignored.
      }
    }
  }

  /**
   * Copies a number of characters.
   *
   * @param reader The source.
   * @param writer The destination.
   * @param count  How many characters to copy.
   * @return How many characters were copied (fewer if the reader ended).
   * @throws IOException If reading or writing fails.
   */
  public static int copy(Reader reader, Writer writer, int count) throws IOException {
    // The buffer holds at least one slot and never exceeds the count or 8192 chars. Count 0 gives
    // one slot and no reads, so 0 is returned, and a negative count also returns 0.
    char[] buf = new char[Math.min(Math.max(count, 1), 8192)];
    int copied = 0;
    while (copied < count) {
      // Each read asks only for what is still owed: a count of 20000 reads up to 8192, 8192, then
      // 3616.
      int n = reader.read(buf, 0, Math.min(buf.length, count - copied));
      if (n == -1) {
        break;
      }
      writer.write(buf, 0, n);
      copied += n;
    }
    return copied;
  }

  /**
   * Copies all the characters left in a reader.
   *
   * @param reader The source.
   * @param writer The destination.
   * @return How many characters were copied.
   * @throws IOException If reading or writing fails.
   */
  public static long copyAll(Reader reader, Writer writer) throws IOException {
    char[] buf = new char[8192];
    // A long, because a whole stream may hold more characters than an int can count.
    long copied = 0;
    int n;
    while ((n = reader.read(buf)) != -1) {
      writer.write(buf, 0, n);
      copied += n;
    }
    return copied;
  }
}
