package ro.dalvetec.exml.xmltree;

/**
 * The document type declaration; its child is the external identifier, when there is one.
 */
public interface DoctypeNode extends ContainerNode {

  /**
   * The external identifier of a document type: "PUBLIC" or "SYSTEM" and the quoted identifiers.
   */
  interface ExternalId extends XmlNode {
    /**
     * @return "PUBLIC" or "SYSTEM".
     */
    String getType();

    /**
     * @return The quoted identifiers, such as <code>"-//A//B" "x.dtd"</code>.
     */
    String getValue();
  }

  /**
   * @return The name of the root element.
   */
  String getName();
}
