package ro.dalvetec.exml.xmlrefactory.engine.output;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

/**
 * Keeps the results of a refactoring run until they are committed.
 */
public interface OutputHandler {

  /**
   * @param resource The resource refactored.
   * @param originalContent Its content before the run.
   *
   * @return Where to write its new content.
   *
   * @throws IOException If the output cannot be created.
   */
  Writer createOutput(URL resource, String originalContent) throws IOException;

  /**
   * Fixes the outputs written by XSLT scripts: the XML declaration is kept only where the
   * resource had one.
   */
  void cleanupOutputs();

  /**
   * Hands the outputs on and lets go of them.
   *
   * @param listener Notified about the outputs.
   */
  void commitOutputs(OutputListener listener);
}
