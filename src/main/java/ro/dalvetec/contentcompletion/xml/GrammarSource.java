package ro.dalvetec.contentcompletion.xml;

import java.net.URL;

/**
 * A completion handler that reads its elements from grammar files.
 */
public interface GrammarSource extends CompletionHandler {
  /**
   * Reads the grammars; the elements read replace those read before.
   *
   * @param grammarURLs The grammar files.
   * @param publicId The public id of the document, may be <code>null</code>.
   * @param systemId The system id of the document, may be <code>null</code>.
   * @param rootElement The root element of the document, may be <code>null</code>.
   * @throws Exception When a grammar cannot be read.
   */
  void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) throws Exception;
}
