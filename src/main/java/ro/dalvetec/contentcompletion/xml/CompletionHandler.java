package ro.dalvetec.contentcompletion.xml;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * The schema manager of an XML document: the elements of its grammars and how IDs are known.
 */
public interface CompletionHandler {
  /**
   * @return The elements the grammars declare.
   */
  List<CIElement> getElements();

  /**
   * @return The recognizer of ID and IDREF values, may be <code>null</code>.
   */
  IDTypeRecognizer getIDTypeRecognizer();

  /**
   * @return <code>true</code> once the manager is disposed.
   */
  boolean isDisposed();
}
