/*
 * Encodes a text into bytes with a charset looked up by name, a null text giving an empty array.
 */
package ro.dalvetec.basic.util;

import java.nio.charset.Charset;

/**
 * String conversions.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * @param text The text, <code>null</code> gives an empty array.
   * @param encoding The encoding.
   *
   * @return The bytes of the text in that encoding.
   */
  public static byte[] convertStringToByteArray(String text, String encoding) {
    // An unknown or malformed encoding name makes Charset.forName throw an unchecked exception
    // instead of returning bytes.
    return text != null ? text.getBytes(Charset.forName(encoding)) : new byte[0];
  }
}
