/*
 * Converts JSON between its raw text and the form the editor shows, returning a reader in each
 * direction. formatJson parses the input and re-serializes it into an in-memory string reader.
 * decodeJson hands the reader to JsonDecoder. Failures are not thrown; an ErrorReader carrying the
 * exception is returned instead.
 */
package ro.dalvetec.ecss.webapp.json;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.exml.editor.EditorParseException;
import ro.dalvetec.json.JsonDecoder;
import ro.dalvetec.json.JsonSerializer;

public class JsonReaderFilter implements ReaderFilter {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(JsonReaderFilter.class.getName());

  @Override
  public NonCloseableReader formatJson(NonCloseableReader reader) {
    NonCloseableReader nonCloseableReader = null;
    try {
      StringBuilder jsonString = 
          JsonSerializer.serialize(
              JSONUtil.createJsonInstance(new JSONTokener(reader), false),
              true,
              false,
              false,
              true,
              false);
      nonCloseableReader = new NonCloseableStringReader(jsonString);
    } catch (JSONException e) {
      logger.debug("Cannot parse document", e);
      // The JSON error is wrapped in an EditorParseException that keeps the original as its cause,
      // so readers report an editor parse failure with the parser's message.
      EditorParseException exception = new EditorParseException("Cannot parse document: " + e.getMessage());
      exception.initCause(e);
      nonCloseableReader = new ErrorReader(exception);
    } catch (IOException e) {
      // I/O failures reach the ErrorReader as they are, without wrapping.
      logger.debug("Cannot parse document", e);
      nonCloseableReader = new ErrorReader(e);
    }
    return nonCloseableReader;
  }

  @Override
  public NonCloseableReader decodeJson(NonCloseableReader reader) {
    // Only IOException is caught here and turned into an ErrorReader.
    try {
      return JsonDecoder.decode(reader, true, false);
      
    } catch (IOException e) {
      return new ErrorReader(e);
    }
  }
}
