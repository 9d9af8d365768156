package ro.dalvetec.json;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;

/**
 * Decodes JSON text: the escapes in its strings are read and the text is written again with only
 * the escapes JSON needs.
 */
public class JsonDecoder {
  /**
   * Utility class.
   */
  private JsonDecoder() {
  }

  /**
   * @param reader The JSON text.
   * @param indent <code>true</code> to write the result indented.
   * @param escapeNonAscii <code>true</code> to keep the characters above 127 escaped.
   * @return The decoded JSON text.
   * @throws IOException When the text cannot be read or is not JSON.
   */
  public static NonCloseableReader decode(NonCloseableReader reader, boolean indent, boolean escapeNonAscii)
      throws IOException {
    try {
      Object json = JSONUtil.createJsonInstance(new JSONTokener(reader), false);
      return new NonCloseableStringReader(
          JsonSerializer.serialize(json, indent, false, false, true, escapeNonAscii).toString());
    } catch (JSONException e) {
      // The JSONException stays as the cause, so its position details are not lost.
      throw new IOException("Cannot parse document: " + e.getMessage(), e);
    }
  }
}
