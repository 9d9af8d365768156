/*
 * An immutable description of the source for a document created from a map node: it holds a base
 * URL and a type string and derives a default name from that string. DitaSupport.getTargetURL
 * reads the base through getXmlBase.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;

/**
 * A document referred from a map: the base URL of the map and the kind of topic it refers to.
 */
public class DocumentInfo implements SourceDocumentInfo {

  /**
   * The xml:base of the map against which the references are resolved.
   */
  private final URL xmlBase;

  /**
   * The topic reference (the type of the referred document).
   */
  private final String topicReference;

  /**
   * Constructor.
   *
   * @param xmlBase The xml:base of the map against which the references are resolved.
   * @param topicReference The topic reference (the type of the referred document).
   */
  public DocumentInfo(URL xmlBase, String topicReference) {
    this.xmlBase = xmlBase;
    this.topicReference = topicReference;
  }

  @Override
  public URL getXmlBase() {
    return xmlBase;
  }

  @Override
  public String getDocumentType() {
    return topicReference;
  }

  /**
   * @return The name of the referred document: the last part of the topic reference.
   */
  @Override
  public String getUntitledName() {
    // A null type gives an empty name.
    String name = topicReference != null ? topicReference : "";
    int slash = name.lastIndexOf('/');
    // Takes what follows the last slash: "topics/concept" gives "concept", a value with no slash
    // is returned whole, and one that ends in a slash gives "".
    return slash >= 0 ? name.substring(slash + 1) : name;
  }

  /**
   * @return The title of the referred document, <code>null</code> if not known.
   */
  @Override
  public String getTitle() {
    return null;
  }
}
