/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: the
 * element implementation of the engine document model. It is an element node of the stand-in
 * model.
 */
package ro.dalvetec.ecss.dom;

/**
 * The element implementation of the engine document model.
 */
public class AuthorElementImpl extends ElementNode {

  /**
   * @param qName The qualified name.
   * @param namespace The namespace, may be null.
   */
  public AuthorElementImpl(String qName, String namespace) {
    super(qName, namespace);
  }
}
