/*
 * Declares the document root of the lexical tree, which is also the factory for every node kind;
 * the nodes it creates are placed in the tree by a container's appendChild, and appendText grows
 * the text of a node already made.
 */
package ro.dalvetec.exml.xmltree;

/**
 * The document: the root of the tree and the factory of its nodes.
 */
public interface DocumentNode extends ContainerNode {

  ElementNode createElement(String qName);

  /**
   * Returns a plain name and value pair, not a node; it reaches an element through addAttribute.
   */
  ElementNode.Attribute createAttribute(String name, String value);

  TextNode createTextNode(String text);

  EntityReferenceNode createEntityReference(String name);

  ProcessingInstructionNode createProcessingInstruction(String target, String data);

  DoctypeNode createDoctype(String name);

  DoctypeNode.ExternalId createDoctypeExternalId(String type, String value);

  CdataSectionNode createCdataSection(String text);

  CommentNode createComment(String text);

  /**
   * Appends text to a text node (the text child of a CDATA section).
   *
   * @param node The text node.
   * @param text The text to append.
   */
  void appendText(XmlNode node, String text);
}
