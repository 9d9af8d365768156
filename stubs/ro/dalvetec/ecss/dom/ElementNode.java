/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: an
 * element node of the engine document model as the DITA Maps Manager tree shows it. It is an
 * element of the stand-in model, with its attributes, children and offsets.
 */
package ro.dalvetec.ecss.dom;

/**
 * An element node of the engine document model.
 */
public class ElementNode extends AuthorDomElement {

  /**
   * @param qName The qualified name.
   * @param namespace The namespace, may be null.
   */
  public ElementNode(String qName, String namespace) {
    super(qName, namespace);
  }
}
