/*
 * Checks that JsonReaderFilter.formatJson returns a reader over pretty-printed JSON, indented by
 * two spaces with one value or member per line. For invalid input, the parse error surfaces only
 * when the returned reader is read.
 */
package ro.dalvetec.ecss.webapp.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;

import org.junit.jupiter.api.Test;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.exml.editor.EditorParseException;

/**
 * The JSON reader filter.
 */
public class JsonReaderFilterTest {

  /**
   * Reads char by char until -1, so the whole formatted text, or the deferred parse failure, comes
   * out of this call.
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
   * JSON is pretty-printed.
   */
  @Test
  public void testFormatJson() throws Exception {
    NonCloseableReader formatted = new JsonReaderFilter().formatJson(
        new NonCloseableStringReader("{\"a\":1,\"b\":[true,null]}"));
    assertEquals("{\n  \"a\": 1,\n  \"b\": [\n    true,\n    null\n  ]\n}", read(formatted));
  }

  /**
   * Text that is not JSON gives a reader that fails with the parse error.
   */
  @Test
  public void testFormatBrokenJson() {
    // formatJson itself returns normally on "{"; the failure is raised later, by the reader.
    NonCloseableReader formatted = new JsonReaderFilter().formatJson(new NonCloseableStringReader("{"));
    EditorParseException e = assertThrows(EditorParseException.class, () -> read(formatted));
    // The parser's own detail follows this fixed prefix in the message.
    assertTrue(e.getMessage().startsWith("Cannot parse document: "), e.getMessage());
  }
}
