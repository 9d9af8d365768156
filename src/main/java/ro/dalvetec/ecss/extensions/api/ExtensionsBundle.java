/*
 * Base that frameworks extend: only getDescription is required, and each factory method is
 * overridden to supply that part.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * The extensions a document type (framework) adds to the editors of its documents. Each factory
 * method returns null when the framework does not customize that part.
 */
public abstract class ExtensionsBundle {

  /**
   * @return The recognizer of ID and IDREF attributes, or null.
   */
  public IDTypeRecognizer createIDTypeRecognizer() {
    // The default null tells callers the framework supplies no recognizer; a subclass overrides
    // this to return one.
    return null;
  }

  /**
   * @return The resolver of references (XInclude, conrefs...), or null.
   */
  public AuthorReferenceResolver createAuthorReferenceResolver() {
    return null;
  }

  /**
   * @return A short description of the bundle.
   */
  public abstract String getDescription();
}
