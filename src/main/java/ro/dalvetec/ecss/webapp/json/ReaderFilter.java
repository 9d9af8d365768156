package ro.dalvetec.ecss.webapp.json;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * Changes the content of a JSON document as it is loaded for editing.
 */
public interface ReaderFilter {
  /**
   * @param reader The JSON content.
   * @return The content pretty-printed, or a reader that fails with the parse error.
   */
  NonCloseableReader formatJson(NonCloseableReader reader);

  /**
   * @param reader The JSON content.
   * @return The content decoded, or a reader that fails with the read error.
   */
  NonCloseableReader decodeJson(NonCloseableReader reader);
}
