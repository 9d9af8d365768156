package ro.dalvetec.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Gives a new reader over some content each time it is asked.
 */
public interface ReaderSupplier {
  /**
   * @return A reader positioned at the start of the content.
   * @throws IOException If the reader cannot be created.
   */
  Reader getReader() throws IOException;
}
