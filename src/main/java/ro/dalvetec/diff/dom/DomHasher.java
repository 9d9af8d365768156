package ro.dalvetec.diff.dom;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

import ro.dalvetec.diff.factory.DiffInfo;

/**
 * Computes the hashes of the nodes of a DOM tree, taking into account the diff options.
 */
public class DomHasher {

  /** Logger used for this class */
  private static final Logger logger = LoggerFactory.getLogger(DomHasher.class.getName());

  /** Diff and processing parameters */
  private DiffInfo diffInfo;

  /**
   * Separator string
   */
  private static final String SEPARATOR = "\0x01";

  /**
   * Computes the hash code of a DOM tree and stores it on the root node.
   *
   * @param node The root of the tree for which we compute the hash
   * @param diffInfo Diff and processing parameters
   */
  public void hashTree(Node node, DiffInfo diffInfo) {
    // Options are kept in a field for the recursive helpers, so one instance hashes one tree at a
    // time.
    this.diffInfo = diffInfo;
    long hash = hashNode(node);
    // Document and fragment hashes are not stored by hashNode, unlike hashNodeByType, so the root
    // is stored here.
    DomNodes.getNodeData(node).setHash(hash);
  }

  private long hashNode(Node node) {
    switch (node.getNodeType()) {
    case Node.DOCUMENT_FRAGMENT_NODE:
      return hashFragment((DocumentFragment) node);
    case Node.DOCUMENT_NODE:
      return hashDocument((Document) node);
    default:
      return hashNodeByType(node);
    }
  }

  private long hashDocument(Document doc) {
    HashAccumulator acc = new HashAccumulator();
    // do the children
    hashChildren(acc, doc);
    return acc.hash;
  }

  private long hashFragment(DocumentFragment frag) {
    HashAccumulator acc = new HashAccumulator();
    // do the children
    hashChildren(acc, frag);
    return acc.hash;
  }

  /**
   * Adds to the accumulator the hashes of the attributes (for elements) and of the children of a node.
   *
   * @param acc Hash accumulator
   * @param n1 The node
   */
  private void hashChildren(
      HashAccumulator acc,
      Node n1) {

    // do the attributes if they exist
    if (n1.getNodeType() == Node.ELEMENT_NODE) {

      // get list of attributes
      List<Attr> as1 = DomNodes.getAttributes(n1, diffInfo);

      int numAttrs = 0;
      if (as1 != null) {
        numAttrs = as1.size();
      }

      // hash each attribute
      for (int i = 0; i < numAttrs; i++) {
        // get the current attribute
        Attr a1 = as1.get(i);
        long h = 0;

        if (DomNodes.isNamespaceDeclaration(a1.getPrefix(),
            a1.getLocalName())) {
          // for a namespace declaration, hash the declared prefix without the namespace URI
          long t = 0;

          String ln = a1.getLocalName();
          String pr = a1.getPrefix();

          // For xmlns:p, "xmlns" goes in as the local name and p as the prefix. This is the layout
          // the other branch gives a default declaration whose local name is xmlns.
          if ("xmlns".equals(pr)) {
            t= hashAttribute("xmlns", ln, "", a1.getValue());
          } else {
            t= hashAttribute(ln, pr, "", a1.getValue());

          }
          h = t;
        } else {

          // if the attribute is not a namespace, hash the attribute name, namespace and value
          long t = 0;
          // Attribute values are only trimmed, unlike text, where inner whitespace runs are also
          // collapsed.
          if (diffInfo.ignoreWhitespaces) {
            t = hashAttribute(a1.getLocalName(), a1.getPrefix(), a1.getNamespaceURI(), a1.getValue().trim());
          } else {
            t = hashAttribute(a1.getLocalName(), a1.getPrefix(), a1.getNamespaceURI(), a1.getValue());
          }
          h = t;
        }

        acc.addHash(h);
      }
      // The count is added only when there are attributes, so an attribute-less element
      // accumulates just its header and children.
      if (numAttrs != 0) {
        acc.addCount(numAttrs);
      }

    }

    // now hash the first child node and its siblings
    Node child1 = n1.getFirstChild();

    int numChildren = 0;

    while (child1 != null) {

      long h = hashNodeByType(child1);
      // Children hashing to 0 add neither a hash nor a count. Ignored comments, PIs, CDATA and
      // whitespace-only text therefore leave the parent hash unchanged.
      if (h != 0) {
        acc.addHash(h);
        numChildren++;
      }

      child1 = child1.getNextSibling();

    }

    if (numChildren != 0) {
      acc.addCount(numChildren);
    }
  }

  private long hashNodeByType(Node n1) {
    long hash = 0;
    switch (n1.getNodeType()) {
    case Node.CDATA_SECTION_NODE:
      if (!diffInfo.ignoreCDATA ) {
        hash = hashText(n1.getNodeType(), n1.getNodeValue());
      }
      break;
    case Node.COMMENT_NODE:
      if (!diffInfo.ignoreComments ) {
        hash = hashText(n1.getNodeType(), n1.getNodeValue());
      }
      break;
    case Node.DOCUMENT_TYPE_NODE:
      if (!diffInfo.ignoreDOCTYPE) {
        DocumentType dt1 = (DocumentType) n1;
        hash = hashDoctype(dt1.getName(), dt1.getPublicId(), dt1.getSystemId(), dt1.getInternalSubset());
      }
      break;
    case Node.ELEMENT_NODE:
      Element e1 = (Element) n1;
      HashAccumulator acc = new HashAccumulator();
      //Add the header of the element(node type, uri, name, etc )
      addElementHeader(acc, e1);
      hashChildren(acc, e1);
      if (logger.isDebugEnabled()) {
        logger.debug("Element : " + e1 + " Hash : " + acc.hash);
      }
      hash = acc.hash;
      break;
    case Node.ENTITY_REFERENCE_NODE:
      // Entity reference content is hashed under an entity marker, so it differs from the same
      // content written inline.
      HashAccumulator ea = new HashAccumulator();
      addEntityMarker(ea, n1.getNodeName());
      hashChildren(ea, n1);
      if (logger.isDebugEnabled()) {
        logger.debug("ER: " + n1 + " Hash : " + ea.hash);
      }
      hash = ea.hash;
      break;
    case Node.PROCESSING_INSTRUCTION_NODE:
      if (!diffInfo.ignorePI) {
        ProcessingInstruction pi1 = (ProcessingInstruction) n1;
        hash = hashProcessingInstruction(pi1.getTarget(), pi1.getData());
      }
      break;
    case Node.TEXT_NODE:
      if (!diffInfo.ignoreText) {
        //The node type is part of the hash, so that a CDATA section node
        //and a text node with the same value differ
        hash = hashText(Node.TEXT_NODE, n1.getNodeValue());
      }
      break;
    default:
      hash = 0;
      break;
    }
    // Every visited node gets its hash stored, including 0 for ignored nodes.
    DomNodes.getNodeData(n1).setHash(hash);
    return hash;
  }

  /**
   * Adds the header of an element (node type, prefix, namespace, local name and
   * the state of empty elements) to the accumulator.
   *
   * @param acc Hash accumulator
   * @param e1 The element
   */
  private void addElementHeader(HashAccumulator acc, Element e1) {
    String n1 = e1.getLocalName();
    String p1 = e1.getPrefix();
    String ns1 = e1.getNamespaceURI();
    int state = DomNodes.getEmptyState(e1);

    StringBuffer elemSignature = new StringBuffer(28);
    // ignoreNamespaces drops the prefix as well as the URI. The empty-element state is included
    // unless ignoreStateOfEmptyElements is set.
    elemSignature.append(Node.ELEMENT_NODE).append(SEPARATOR)
    .append(diffInfo.ignorePrefixes ||
        diffInfo.ignoreNamespaces ? "" : (p1 + SEPARATOR))
    .append((diffInfo.ignoreNamespaces ? "" : ns1 + SEPARATOR)+ n1)
    .append(diffInfo.ignoreStateOfEmptyElements ? "" : SEPARATOR + state);

    acc.addSignature(elemSignature.toString());
  }

  private long hashAttribute(String ln, String prefix, String ns, String value) {
    StringBuffer elemSignature = new StringBuffer(28);
    elemSignature.append(Node.ATTRIBUTE_NODE).append(SEPARATOR)
    .append(prefix == null || diffInfo.ignorePrefixes ||
        diffInfo.ignoreNamespaces ? "" : (prefix + SEPARATOR))
    .append((diffInfo.ignoreNamespaces ? "" : ns + SEPARATOR)+ ln)
    .append(SEPARATOR)
    .append(value);
    return HashAccumulator.hashOf(elemSignature.toString());
  }

  /**
   * Hashes a text value, after whitespace normalization if whitespaces are ignored.
   * @param type The node type
   * @param hash The text value
   * @return The hash, 0 for an empty value
   */
  private long hashText(short type, String hash) {
    if (diffInfo.ignoreWhitespaces)   {
      //If diff is ignoring whitespaces just remove the unnecessary whitespaces 
      hash = hash.replaceAll("\\s+", " ").trim();
    }
    // Whitespace-only text becomes empty here and hashes to 0, which drops it from its parent.
    if (hash.length() > 0) {
      return HashAccumulator.hashOf(type + SEPARATOR + hash);
    }
    return 0;
  }

  /**
   * Hashes a processing instruction from its target and data.
   * @param name The target
   * @param value The data
   * @return The hash
   */
  private long hashProcessingInstruction(String name, String value) {
    return HashAccumulator.hashOf(Node.PROCESSING_INSTRUCTION_NODE + SEPARATOR + name + SEPARATOR + value);
  }

  private void addEntityMarker(HashAccumulator accumulator, String value) {
    accumulator.addSignature(Node.ENTITY_REFERENCE_NODE + SEPARATOR + value);
  }

  private long hashDoctype(String name, String publicID, String systemID, String internalDtd) {
    // Null identifiers concatenate as "null", so a missing public ID still takes a fixed place in
    // the signature.
    return HashAccumulator.hashOf(Node.DOCUMENT_TYPE_NODE + SEPARATOR + name + SEPARATOR + publicID + SEPARATOR + systemID + SEPARATOR + internalDtd);
  }
}
