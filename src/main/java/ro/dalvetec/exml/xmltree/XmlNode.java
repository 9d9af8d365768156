package ro.dalvetec.exml.xmltree;

/**
 * A node of the lexical tree of an XML document. The node types are the DOM ones: 1 element,
 * 3 text, 4 CDATA section, 5 entity reference, 7 processing instruction, 8 comment, 9 document,
 * 10 document type.
 */
public interface XmlNode {

  /**
   * @return The node type.
   */
  short getNodeType();

  /**
   * @return The node holding this one, <code>null</code> for the document.
   */
  ContainerNode getParent();
}
