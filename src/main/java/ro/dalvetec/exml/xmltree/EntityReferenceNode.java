package ro.dalvetec.exml.xmltree;

/**
 * An entity reference, holding its name.
 */
public interface EntityReferenceNode extends XmlNode {

  /**
   * @return The text.
   */
  String getText();
}
