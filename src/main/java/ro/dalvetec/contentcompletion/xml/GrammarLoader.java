package ro.dalvetec.contentcompletion.xml;

import java.net.URL;
import java.util.List;

/**
 * Loads the grammars of a document and gives the elements they declare.
 */
public interface GrammarLoader {
  /**
   * Loads grammars.
   *
   * @param grammarURLs The grammars.
   * @param publicId    The public identifier, may be <code>null</code>.
   * @param systemId    The system identifier.
   * @param rootElement The root element expected, may be <code>null</code>.
   */
  void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement);

  /**
   * @return The elements the grammars declare.
   */
  List<CIElement> getElements();

  /**
   * @return The errors met while loading, <code>null</code> when none.
   */
  String getLoadingErrors();
}
