/*
 * Classifies Author elements by the tokens of their class attribute rather than by element names,
 * so specializations match the base types they derive from. isTopicRef, isMapRef and
 * getMatchingChildren all build on hasClass. isKeyScopeAffected compares a file with the
 * definition and target location of every key, using editor location keys on both sides.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Tells what DITA elements are from their class attribute, as the DITA specialization rules
 * require: an element is a topicref when its class holds " map/topicref ".
 */
public final class DitaElementUtil {

  private DitaElementUtil() {
  }

  /**
   * @param element An element.
   * @param classToken A class token with its surrounding spaces, e.g. " map/topicref ".
   * @return <code>true</code> when the class attribute of the element holds the token.
   */
  public static boolean hasClass(AuthorElement element, String classToken) {
    AttrValue cls = element != null ? element.getAttribute("class") : null;
    // A space is appended because the last token has no trailing space: "- map/topicref
    // mapgroup-d/mapref" becomes "... mapgroup-d/mapref ", so " mapgroup-d/mapref " matches. The
    // token's own leading space keeps it from matching inside a longer token.
    return cls != null && cls.getValue() != null && (cls.getValue() + " ").contains(classToken);
  }

  /**
   * @param element An element.
   * @return <code>true</code> for a topic reference (and its specializations, maprefs included).
   */
  public static boolean isTopicRef(AuthorElement element) {
    return hasClass(element, " map/topicref ");
  }

  /**
   * @param element An element.
   * @return <code>true</code> for a reference to a map: a topicref whose format is "ditamap", or
   *         a mapref.
   */
  public static boolean isMapRef(AuthorElement element) {
    // Checked first because a mapref counts whatever its format attribute says.
    if (hasClass(element, " mapgroup-d/mapref ")) {
      return true;
    }
    AttrValue format = element != null ? element.getAttribute("format") : null;
    // A plain topicref needs format exactly "ditamap"; the comparison is case-sensitive.
    return hasClass(element, " map/topicref ") && format != null && "ditamap".equals(format.getValue());
  }

  /**
   * @param element An element.
   * @param classToken A class token with its surrounding spaces.
   * @return The child elements that have the class token, in document order.
   */
  public static List<AuthorElement> getMatchingChildren(AuthorElement element, String classToken) {
    List<AuthorElement> result = new ArrayList<>();
    if (element != null) {
      for (AuthorNode child : element.getContentNodes()) {
        // Text and other non-element nodes are skipped before the cast.
        if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT && hasClass((AuthorElement) child, classToken)) {
          result.add((AuthorElement) child);
        }
      }
    }
    return result;
  }

  /**
   * @param file A file.
   * @param keys The key definitions of a map.
   * @return <code>true</code> when a key of the map is defined in the file or points to it, so
   *         changing the file changes the key space.
   */
  public static boolean isKeyScopeAffected(URL file, Map<String, KeyInfo> keys) {
    if (file == null || keys == null) {
      return false;
    }
    // Both sides are turned into editor location keys the same way, so the comparison is made on
    // those keys rather than on raw URLs.
    String fileKey = URLUtil.getEditorLocationKey(file, true);
    // Returns at the first key whose definition file or target is the file; a map with no keys
    // gives false.
    for (KeyInfo key : keys.values()) {
      if (key.getDefinitionLocation() != null
          && fileKey.equals(URLUtil.getEditorLocationKey(key.getDefinitionLocation(), true))) {
        return true;
      }
      if (key.getHrefLocation() != null
          && fileKey.equals(URLUtil.getEditorLocationKey(key.getHrefLocation(), true))) {
        return true;
      }
    }
    return false;
  }
}
