/*
 * Builds a "file:" URI string from a path. It makes the path absolute, switches to '/' separators,
 * chooses the prefix from the path's shape and then escapes each character by a fixed rule. The
 * global flag set through setDisableCorrectionForOverAsciiChars is read on every conversion, so a
 * change affects all later calls from any thread.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Converts file paths to "file:" URI strings, escaping the characters a URI may not hold. The
 * characters outside ASCII are escaped too, unless that correction is disabled (option
 * "encode.non.ascii.chars.url.paths" off), in which case they are kept as they are.
 */
public class FilePathToURI {

  /**
   * <code>true</code> to keep the characters outside ASCII unescaped.
   */
  private static volatile boolean disableCorrectionForOverAsciiChars = false;

  /**
   * The ASCII characters kept unescaped in a path, besides letters and digits.
   */
  private static final String ALLOWED = "/-_.!~*'()@:&=+$,;";

  private FilePathToURI() {
  }

  /**
   * @param disable <code>true</code> to keep the characters outside ASCII unescaped.
   */
  public static void setDisableCorrectionForOverAsciiChars(boolean disable) {
    disableCorrectionForOverAsciiChars = disable;
  }

  /**
   * Converts a file path to a URI string.
   *
   * @param path The path, absolute or relative to the working directory.
   *
   * @return The URI, "file:/..." (or "file://host/..." for a UNC path).
   */
  public static String filepathToURI(String path) {
    // On Windows "C:\a b" becomes "C:/a b" here; where the separator is already '/' the path is
    // unchanged.
    String absolute = new File(path).getAbsolutePath().replace(File.separatorChar, '/');
    StringBuilder sb = new StringBuilder("file:");
    if (absolute.startsWith("//")) {
      // UNC path: the host becomes the authority.
      sb.append("//");
      absolute = absolute.substring(2);
    } else if (!absolute.startsWith("/")) {
      // A Windows drive.
      sb.append('/');
    }
    for (int i = 0; i < absolute.length(); i++) {
      char c = absolute.charAt(i);
      // ASCII letters, digits and the allowed marks stay as they are. Any other ASCII character,
      // such as a space, becomes its one-byte escape, so "C:/a b" ends as "file:/C:/a%20b".
      if (c < 128) {
        if (Character.isLetterOrDigit(c) || ALLOWED.indexOf(c) != -1) {
          sb.append(c);
        } else {
          appendEscaped(sb, String.valueOf(c));
        }
      } else if (disableCorrectionForOverAsciiChars) {
        sb.append(c);
      } else {
        // A surrogate pair is escaped as one code point, giving its four UTF-8 bytes; i then skips
        // past the low surrogate.
        int end = Character.isHighSurrogate(c) && i + 1 < absolute.length() ? i + 2 : i + 1;
        appendEscaped(sb, absolute.substring(i, end));
        i = end - 1;
      }
    }
    return sb.toString();
  }

  /**
   * Appends the UTF-8 escapes of some characters.
   */
  private static void appendEscaped(StringBuilder sb, String chars) {
    for (byte b : chars.getBytes(StandardCharsets.UTF_8)) {
      // The byte is signed, so the mask keeps only four bits: 0xC3 is -61 as a byte, -61 >> 4 is
      // -4, and -4 & 0xf is 12, written 'C'; "é" thus becomes "%C3%A9".
      sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
    }
  }
}
