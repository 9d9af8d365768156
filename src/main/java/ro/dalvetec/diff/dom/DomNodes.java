/*
 * Provides the static DOM helpers that the XML comparison shares. They select and remove ignored
 * nodes before hashing, decide which attributes and names count as equal under DiffInfo, and keep
 * each node's MatchPartner in DOM user data. They also turn the ranges recorded by the location
 * parser into offsets clamped to the text. The match data is created lazily, so the hashing code
 * and TreeMatcher share one MatchPartner per node through getNodeData. The offset methods treat a
 * null range as the whole document.
 */
package ro.dalvetec.diff.dom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.diff.TextSource;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * DOM helpers of the XML comparison: the attributes taken into account, the state of empty
 * elements, the nodes ignored by XPath, the match data stored on the nodes and the text offsets of
 * the node ranges recorded by the location parser.
 */
public final class DomNodes {

  /**
   * Empty state of an element that has content.
   */
  public static final int NOT_EMPTY = 0;
  /**
   * Empty state of an element written as a single tag ({@code <a/>}).
   */
  public static final int EMPTY_SINGLE_TAG = 1;
  /**
   * Empty state of an empty element written with start and end tags ({@code <a></a>}).
   */
  public static final int EMPTY_TWO_TAGS = 2;

  /**
   * Orders attributes by namespace and local name.
   */
  private static final Comparator<Attr> ATTRIBUTE_ORDER = Comparator
      .comparing((Attr a) -> a.getNamespaceURI() == null ? "" : a.getNamespaceURI())
      .thenComparing(a -> a.getLocalName() != null ? a.getLocalName() : a.getName());

  private DomNodes() {
  }

  /**
   * @param prefix The attribute prefix.
   * @param localName The attribute local name.
   * @return <code>true</code> if the attribute is a namespace declaration (xmlns or xmlns:p).
   */
  public static boolean isNamespaceDeclaration(String prefix, String localName) {
    // "xmlns:p" is caught by its prefix; a default declaration "xmlns" is caught by its null
    // prefix and local name.
    return "xmlns".equals(prefix) || (prefix == null && "xmlns".equals(localName));
  }

  /**
   * Returns the attributes of an element that take part in the comparison: namespace declarations
   * are left out when they are ignored, and the list is sorted by namespace and name when the
   * attribute order is ignored.
   *
   * @param node The element.
   * @param info The diff options.
   * @return The attributes, or <code>null</code> for a node that is not an element.
   */
  public static List<Attr> getAttributeList(Node node, DiffInfo info) {
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return null;
    }
    NamedNodeMap map = node.getAttributes();
    // A fresh list is built on each call, so sorting it never reorders the element's own attribute
    // map.
    List<Attr> result = new ArrayList<>(map.getLength());
    for (int i = 0; i < map.getLength(); i++) {
      Attr attr = (Attr) map.item(i);
      // A DOM built without namespace support gives a null local name, so the qualified name
      // stands in.
      String localName = attr.getLocalName() != null ? attr.getLocalName() : attr.getName();
      // Either option drops declarations. For example, with ignoreNamespaces, <a xmlns:p="u"
      // b="1"> gives just [b].
      if ((info.ignoreNamespaceDeclarations || info.ignoreNamespaces)
          && (isNamespaceDeclaration(attr.getPrefix(), localName) || attr.getName().startsWith("xmlns"))) {
        continue;
      }
      result.add(attr);
    }
    if (info.ignoreAttributesOrder) {
      // A null namespace sorts as the empty string, so attributes without a namespace come first,
      // then by local name. b="1" a="2" and a="2" b="1" give the same list.
      result.sort(ATTRIBUTE_ORDER);
    }
    return result;
  }

  /**
   * Same as {@link #getAttributeList(Node, DiffInfo)}.
   */
  public static List<Attr> getAttributes(Node node, DiffInfo info) {
    return getAttributeList(node, info);
  }

  /**
   * @param node An element.
   * @return {@link #NOT_EMPTY} for an element with content, {@link #EMPTY_SINGLE_TAG} for an
   *         empty element written as one tag and {@link #EMPTY_TWO_TAGS} for an empty element
   *         with both tags. Without a recorded range an empty element counts as a single tag.
   */
  public static int getEmptyState(Node node) {
    // Any child, even a whitespace-only text node, makes the element count as not empty.
    if (node.hasChildNodes()) {
      return NOT_EMPTY;
    }
    NodeRange range = getNodeRange(node);
    if (range != null && range.getEndElementSyntacticRange() != null) {
      return EMPTY_TWO_TAGS;
    }
    return EMPTY_SINGLE_TAG;
  }

  /**
   * Evaluates an XPath expression on the document and returns the nodes it selects.
   *
   * @param document The document.
   * @param contextNode The context node, <code>null</code> for the document.
   * @param xpath The expression, <code>null</code> or empty for none.
   * @return The selected nodes (empty when no expression was given or it cannot be evaluated).
   */
  public static List<Node> collectIgnoredNodes(Document document, Node contextNode, String xpath) {
    List<Node> result = new ArrayList<>();
    // A blank expression selects nothing and is never evaluated.
    if (xpath == null || xpath.trim().isEmpty()) {
      return result;
    }
    try {
      XPath xp = XPathFactory.newInstance().newXPath();
      Object selected = xp.evaluate(xpath, contextNode != null ? contextNode : document,
          XPathConstants.NODESET);
      // Asking for NODESET makes evaluate return a NodeList or throw. Any failure, checked or
      // runtime, leaves the list empty instead of stopping the comparison.
      NodeList nodes = (NodeList) selected;
      for (int i = 0; i < nodes.getLength(); i++) {
        result.add(nodes.item(i));
      }
    } catch (XPathExpressionException | RuntimeException e) {
      // An expression that cannot be evaluated ignores nothing.
    }
    return result;
  }

  /**
   * Removes the ignored nodes from their document, so the comparison and the hashes do not see
   * them. Attributes are removed from their owner element.
   *
   * @param document The document.
   * @param info The diff options.
   * @param ignoredNodes The nodes to remove.
   */
  public static void processIgnoredNodes(Document document, DiffInfo info, List<Node> ignoredNodes) {
    if (ignoredNodes == null) {
      return;
    }
    for (Node node : ignoredNodes) {
      // An attribute has no parent node in the DOM, so it is detached through its owner element
      // rather than through removeChild.
      if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
        Element owner = ((Attr) node).getOwnerElement();
        if (owner != null) {
          owner.removeAttributeNode((Attr) node);
        }
      } else if (node.getNodeType() != Node.DOCUMENT_NODE && node.getParentNode() != null) {
        // The document node is never removed, and a node that already has no parent is skipped.
        node.getParentNode().removeChild(node);
      }
    }
  }

  /**
   * @param node The node.
   * @return The match data stored on the node, created on first use.
   */
  public static MatchPartner getNodeData(Node node) {
    // The data is stored under MatchPartner.DIFF_DATA_KEY with no handler. The first call creates
    // it, so hashing and matching afterwards share one object for the node.
    MatchPartner data = (MatchPartner) node.getUserData(MatchPartner.DIFF_DATA_KEY);
    if (data == null) {
      data = new MatchPartner();
      node.setUserData(MatchPartner.DIFF_DATA_KEY, data, null);
    }
    return data;
  }

  /**
   * Same as {@link #getNodeData(Node)}.
   */
  public static MatchPartner getMatchPartner(Node node) {
    return getNodeData(node);
  }

  /**
   * @return <code>true</code> if the two nodes have the same stored hash.
   */
  public static boolean haveSameHash(Node n1, Node n2) {
    // Only the stored 64-bit values are compared, so equal hashes are taken as equal content
    // without looking at the nodes.
    return getNodeData(n1).getHash() == getNodeData(n2).getHash();
  }

  /**
   * @return <code>true</code> if the two nodes are equal once the ignored aspects are left out.
   */
  public static boolean areEqual(Node n1, Node n2, DiffInfo info) {
    // Compares the full serialized forms rather than the stored hashes, so a hash collision cannot
    // make two nodes equal.
    return NodeHasher.serialize(n1, info).equals(NodeHasher.serialize(n2, info));
  }

  /**
   * @return <code>true</code> if both documents have a root element with the same qualified
   *         name, so their roots can be matched.
   */
  public static boolean sameContent(Document d1, Document d2) {
    Element r1 = d1.getDocumentElement();
    Element r2 = d2.getDocumentElement();
    if (r1 == null || r2 == null) {
      // Two documents without a root count as the same; one root against none does not.
      return r1 == r2;
    }
    // The qualified name is compared, so "p:root" and "root" differ even in the same namespace.
    return r1.getNodeName().equals(r2.getNodeName());
  }

  /**
   * @return <code>true</code> if the two element names are the same under the diff options.
   */
  public static boolean sameTagName(String name1, String name2, String ns1, String ns2, DiffInfo info) {
    String n1 = name1;
    String n2 = name2;
    // For example, "a:x" and "b:x" in namespace u both reduce to "x", so they match when prefixes
    // are ignored. Unless namespaces are ignored, the URIs must also match, with null matching
    // only null.
    if (info.ignorePrefixes || info.ignoreNamespaces) {
      n1 = localPart(name1);
      n2 = localPart(name2);
    }
    boolean same = n1 != null ? n1.equals(n2) : n2 == null;
    if (same && !info.ignoreNamespaces) {
      same = ns1 != null ? ns1.equals(ns2) : ns2 == null;
    }
    return same;
  }

  private static String localPart(String qName) {
    if (qName == null) {
      return null;
    }
    int idx = qName.indexOf(':');
    // "p:item" gives "item"; a name without a colon is returned unchanged.
    return idx >= 0 ? qName.substring(idx + 1) : qName;
  }

  /**
   * @return The range the location parser recorded for the node, or <code>null</code>.
   */
  public static NodeRange getNodeRange(Node node) {
    return NodeRanges.getNodeRange(node);
  }

  /**
   * @param text The document text.
   * @param range The range of a node, <code>null</code> for the document.
   * @param exact Unused for parsed ranges.
   * @return The start of the node (of its start tag for an element).
   */
  public static int startOffset(TextSource text, NodeRange range, boolean exact) {
    // A null range stands for the document and starts at 0, while the end and inner offsets all
    // use the text length.
    return range == null ? 0 : clamp(text, range.getSyntacticRange().getStartOffset());
  }

  /**
   * @param text The document text.
   * @param range The range of a node, <code>null</code> for the document.
   * @param exact Unused for parsed ranges.
   * @return The end of the start tag of an element, the end of any other node.
   */
  public static int endOffset(TextSource text, NodeRange range, boolean exact) {
    return range == null ? text.length() : clamp(text, range.getSyntacticRange().getEndOffset());
  }

  /**
   * @param text The document text.
   * @param range The range of an element, <code>null</code> for the document.
   * @param exact Unused for parsed ranges.
   * @return The start of the end tag (the end of the start tag for an element written as one tag).
   */
  public static int innerStartOffset(TextSource text, NodeRange range, boolean exact) {
    if (range == null) {
      return text.length();
    }
    NodeRange.Range end = range.getEndElementSyntacticRange();
    // For <a/> there is no end tag, so both inner offsets fall at the end of the single tag and
    // the content range is empty.
    return clamp(text, end != null ? end.getStartOffset() : range.getSyntacticRange().getEndOffset());
  }

  /**
   * @param text The document text.
   * @param range The range of an element, <code>null</code> for the document.
   * @param exact Unused for parsed ranges.
   * @return The end of the element (of its end tag).
   */
  public static int innerEndOffset(TextSource text, NodeRange range, boolean exact) {
    if (range == null) {
      return text.length();
    }
    NodeRange.Range end = range.getEndElementSyntacticRange();
    return clamp(text, end != null ? end.getEndOffset() : range.getSyntacticRange().getEndOffset());
  }

  private static int clamp(TextSource text, int offset) {
    // An offset outside the text is cut to its ends: 120 on a 100-char text gives 100, and -1
    // gives 0.
    return Math.max(0, Math.min(offset, text.length()));
  }
}
