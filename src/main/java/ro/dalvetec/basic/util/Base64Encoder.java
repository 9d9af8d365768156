/*
 * Converts bytes to and from standard Base64 text with the JDK codec.
 */
package ro.dalvetec.basic.util;

import java.util.Base64;

/**
 * Base64 encoding of binary content.
 */
public final class Base64Encoder {

  /**
   * Not instantiated.
   */
  private Base64Encoder() {
  }

  /**
   * @param bytes The content.
   *
   * @return Its Base64 form, with no line breaks.
   */
  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  /**
   * @param encoded A Base64 text.
   *
   * @return The content it encodes.
   */
  public static byte[] decode(String encoded) {
    // Text that is not valid Base64 makes the JDK decoder throw IllegalArgumentException, which is
    // passed on to the caller.
    return Base64.getDecoder().decode(encoded);
  }
}
