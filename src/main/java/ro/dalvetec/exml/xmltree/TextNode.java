package ro.dalvetec.exml.xmltree;

/**
 * Character data.
 */
public interface TextNode extends XmlNode {

  /**
   * @return The text.
   */
  String getText();
}
