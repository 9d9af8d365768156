/*
 * Implements the lexical tree with private node classes that only the document's factory methods
 * create. One Text class serves text, comment and entity reference nodes, which differ only in the
 * node type given to its constructor. A CDATA section is a container holding one such Text child.
 * appendText writes into the buffer of a Text, so it works on all three text kinds and on a
 * section's child, and on nothing else. A created node has no parent until a container appends it.
 */
package ro.dalvetec.exml.xmltree.impl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import ro.dalvetec.exml.xmltree.CdataSectionNode;
import ro.dalvetec.exml.xmltree.CommentNode;
import ro.dalvetec.exml.xmltree.ContainerNode;
import ro.dalvetec.exml.xmltree.DoctypeNode;
import ro.dalvetec.exml.xmltree.DocumentNode;
import ro.dalvetec.exml.xmltree.ElementNode;
import ro.dalvetec.exml.xmltree.EntityReferenceNode;
import ro.dalvetec.exml.xmltree.ProcessingInstructionNode;
import ro.dalvetec.exml.xmltree.TextNode;
import ro.dalvetec.exml.xmltree.XmlNode;

/**
 * The document of the lexical tree, and the nodes it creates.
 */
public class DefaultDocumentNode extends TreeContainer implements DocumentNode {

  /**
   * Constructor.
   */
  public DefaultDocumentNode() {
    // Its parent stays null unless some container appends it.
    super(Node.DOCUMENT_NODE);
  }

  /**
   * The three kinds are told apart only by getNodeType, set from the constructor argument.
   */
  private static final class Text extends TreeNode implements TextNode, CommentNode, EntityReferenceNode {
    /**
     * A StringBuilder so appendText can grow the text after creation; getText copies it out on
     * each call.
     */
    private final StringBuilder text;

    Text(short type, String text) {
      super(type);
      this.text = new StringBuilder(text);
    }

    @Override
    public String getText() {
      return text.toString();
    }

    @Override
    public String toString() {
      return getText();
    }
  }

  private static final class Element extends TreeContainer implements ElementNode {
    private final String name;
    /**
     * Kept in the order added; getAttributes returns this list itself, so a caller's changes to it
     * change the element.
     */
    private final List<Attribute> attributes = new ArrayList<>();

    Element(String name) {
      super(Node.ELEMENT_NODE);
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public void addAttribute(Attribute attribute) {
      attributes.add(attribute);
    }

    @Override
    public List<Attribute> getAttributes() {
      return attributes;
    }

    @Override
    public String toString() {
      // The name followed by the list, for example "a[x=1, y=2]".
      return name + attributes;
    }
  }

  private static final class Doctype extends TreeContainer implements DoctypeNode {
    private final String name;

    Doctype(String name) {
      super(Node.DOCUMENT_TYPE_NODE);
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }
  }

  private static final class ExternalIdNode extends TreeNode implements DoctypeNode.ExternalId {
    private final String idType;
    private final String value;

    ExternalIdNode(String idType, String value) {
      // Reports the text node type, so the type alone does not tell it from a text node; an
      // instanceof test on ExternalId does.
      super(Node.TEXT_NODE);
      this.idType = idType;
      this.value = value;
    }

    @Override
    public String getType() {
      return idType;
    }

    @Override
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return idType + " " + value;
    }
  }

  private static final class Cdata extends TreeContainer implements CdataSectionNode {
    Cdata(String text) {
      super(Node.CDATA_SECTION_NODE);
      // The text lives in a Text child made here, so appendText on item(0) extends the section.
      appendChild(new Text(Node.TEXT_NODE, text));
    }

    @Override
    public String getText() {
      // Reads the first child and casts it, so it relies on that child staying the Text made by
      // the constructor; children appended later are not read.
      return ((Text) getChildren().item(0)).getText();
    }
  }

  private static final class Pi extends TreeNode implements ProcessingInstructionNode {
    private final String target;
    private final String data;

    Pi(String target, String data) {
      super(Node.PROCESSING_INSTRUCTION_NODE);
      this.target = target;
      this.data = data;
    }

    @Override
    public String getTarget() {
      return target;
    }

    @Override
    public String getData() {
      return data;
    }
  }

  @Override
  public ElementNode createElement(String qName) {
    return new Element(qName);
  }

  @Override
  public ElementNode.Attribute createAttribute(String name, String value) {
    return new ElementNode.Attribute(name, value);
  }

  @Override
  public TextNode createTextNode(String text) {
    return new Text(Node.TEXT_NODE, text);
  }

  @Override
  public EntityReferenceNode createEntityReference(String name) {
    // The entity name is kept as the text, for example name amp gives getText() "amp".
    return new Text(Node.ENTITY_REFERENCE_NODE, name);
  }

  @Override
  public ProcessingInstructionNode createProcessingInstruction(String target, String data) {
    return new Pi(target, data);
  }

  @Override
  public DoctypeNode createDoctype(String name) {
    return new Doctype(name);
  }

  @Override
  public DoctypeNode.ExternalId createDoctypeExternalId(String type, String value) {
    return new ExternalIdNode(type, value);
  }

  @Override
  public CdataSectionNode createCdataSection(String text) {
    return new Cdata(text);
  }

  @Override
  public CommentNode createComment(String text) {
    return new Text(Node.COMMENT_NODE, text);
  }

  @Override
  public void appendText(XmlNode node, String text) {
    // Only Text nodes take appended text; any other node, a Cdata itself or null is passed over
    // without effect.
    if (node instanceof Text) {
      ((Text) node).text.append(text);
    }
  }
}
