/*
 * Gathers DITA helpers used by editor actions: document type checks, attribute access, choosing a
 * base URL for the caret or for a new file, building topicref fragments for insertion, class tests
 * on content completion proposals, and resolving what a map node refers to. getHrefInfo is the
 * central path. It first tries the node's keyref against a key space, then falls back to the href
 * resolved against the node's xml:base. isMap then decides map-ness from the format, or from the
 * extension when no format is given.
 */
package ro.dalvetec.ecss.dita;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * DITA helpers for the Author page and the DITA Maps Manager.
 */
public final class DitaSupport {

  private static final Logger logger = LoggerFactory.getLogger(DitaSupport.class.getName());

  /**
   * The ID of the DITA topics document type.
   */
  public static final String DITA_DOCUMENT_TYPE = "DITA";

  private DitaSupport() {
  }

  /**
   * @param documentTypeName The name of a document type.
   * @return <code>true</code> for the DITA document types ("DITA", "DITA Map" and their
   *         extensions, whose names start with "DITA").
   */
  public static boolean isDitaDocumentType(String documentTypeName) {
    // A case-sensitive prefix test, so any type whose name starts with "DITA" counts.
    return documentTypeName != null && documentTypeName.startsWith(DITA_DOCUMENT_TYPE);
  }

  /**
   * @return The DITA topics document type, or null when it is not configured.
   */
  public static DocumentTypePO getTopicDocumentType() {
    return DocumentTypeRepository.getInstance().getDocumentTypeDescriptor(DITA_DOCUMENT_TYPE);
  }

  /**
   * @param element An element.
   * @param attrName An attribute name.
   * @param raw <code>true</code> for the value as written, <code>false</code> for the normalized
   *          value.
   * @return The attribute value, or null when the element has no such attribute.
   */
  public static String getAttributeValue(AuthorElement element, String attrName, boolean raw) {
    AttrValue v = element != null ? element.getAttribute(attrName) : null;
    return v == null ? null : raw ? v.getRawValue() : v.getValue();
  }

  /**
   * @param authorAccess Access to an Author editor.
   * @return The base URL of the content at the caret, the editor location when it has none.
   */
  public static URL getBaseURL(AuthorAccess authorAccess) {
    URL base = null;
    try {
      // The node at the caret supplies the xml:base in effect there.
      AuthorNode node = authorAccess.getDocumentController().getNodeAtOffset(
          authorAccess.getEditorAccess().getCaretOffset());
      base = node != null ? node.getXMLBaseURL() : null;
    } catch (BadLocationException e) {
      // A bad caret offset is only logged at debug level, and the editor location is used instead.
      logger.debug(e.getMessage(), e);
    }
    return base != null ? base : authorAccess.getEditorAccess().getEditorLocation();
  }

  /**
   * The location a new file referred from a map is resolved against: the xml:base of the source
   * document, else the base URL of the node selected in the map.
   *
   * @param source The document the new file is created from, may be <code>null</code>.
   * @param context The map and its selection, may be <code>null</code>.
   * @param fromTemplate <code>true</code> when the new file is made from a template chosen for the
   *          source; the location is found the same way.
   * @return The location, <code>null</code> if none is known.
   */
  public static URL getTargetURL(SourceDocumentInfo source,
      ro.dalvetec.ecss.dita.mapeditor.actions.SelectedNodeProvider context, boolean fromTemplate) {
    // The source's xml:base wins; the selected map node is consulted only when that is null.
    URL target = source != null ? source.getXmlBase() : null;
    if (target == null && context != null && context.getSelectedNode() != null) {
      target = context.getSelectedNode().getXMLBaseURL();
    }
    return target;
  }

  /**
   * @param url A location.
   * @return The folder holding it.
   */
  public static URL getParentURL(URL url) {
    return URLUtil.getParentURL(url);
  }

  /**
   * Inserts a topic reference to each location, one after the other, with hrefs relative to the
   * map.
   *
   * @param controller The controller of the map.
   * @param targets The locations to refer to.
   * @param referenceElement The name of the reference element, null for "topicref".
   * @param offset Where to insert the first reference.
   */
  public static void insertTopicReferences(AuthorDocumentController2 controller, List<URL> targets,
      String referenceElement, int offset) {
    String element = referenceElement != null ? referenceElement : "topicref";
    URL base = controller.getAuthorDocumentNode().getXMLBaseURL();
    StringBuilder fragment = new StringBuilder();
    for (URL target : targets) {
      // Without a document base, the absolute form of the target is written.
      String href = base != null ? URLUtil.makeRelative(base, target) : target.toExternalForm();
      // & is replaced first so that the entities added after it are not escaped again; a&b"c
      // becomes a&amp;b&quot;c, which fits inside the double-quoted attribute.
      fragment.append('<').append(element).append(" href=\"")
          .append(href.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
          .append('"');
      // Map detection uses the extension of the written href, so a .ditamap or .bookmap target
      // also gets format="ditamap".
      if (DitaFileUtil.isMapFile(href)) {
        fragment.append(" format=\"ditamap\"");
      }
      // All references go into one fragment, so a single insertion places them at offset in list
      // order.
      fragment.append("/>");
    }
    try {
      controller.insertXMLFragment(fragment.toString(), offset);
    } catch (AuthorOperationException e) {
      // A failed insertion is logged and not rethrown, so callers get no sign of failure.
      logger.error(e, e);
    }
  }

  /**
   * @param element An element proposed by content completion.
   * @param classToken A class token with its surrounding spaces.
   * @return <code>true</code> when the default class of the element holds the token.
   */
  public static boolean hasClass(CIElement element, String classToken) {
    String cls = getDefaultValue(element, "class");
    // Uses the same trailing-space rule as the element check, applied to the default value of
    // class from the completion model.
    return cls != null && (cls + " ").contains(classToken);
  }

  /**
   * @param element An element proposed by content completion.
   * @return <code>true</code> for an element that refers to a map: a mapref, or a topicref whose
   *         default format is "ditamap".
   */
  public static boolean isMapRef(CIElement element) {
    // && binds tighter than ||, so this reads: a mapref, or else a topicref whose default format
    // is ditamap.
    return hasClass(element, " mapgroup-d/mapref ")
        || hasClass(element, " map/topicref ") && "ditamap".equals(getDefaultValue(element, "format"));
  }

  /**
   * Returns the default of the first attribute with that name; null when the element, its
   * attribute list or the attribute is missing.
   */
  private static String getDefaultValue(CIElement element, String attrName) {
    if (element != null && element.getAttributes() != null) {
      for (CIAttribute a : element.getAttributes()) {
        if (attrName.equals(a.getName())) {
          return a.getDefaultValue();
        }
      }
    }
    return null;
  }

  /**
   * @param node A map node.
   * @return What it refers to, its keys resolved in the key space of the DITA Maps Manager; null
   *         when it refers to nothing.
   */
  public static HrefInfo getHrefInfo(AuthorNode node) {
    return getHrefInfo(node, null);
  }

  /**
   * @param node A map node.
   * @param keys The keys to resolve its key reference with, null for those of the DITA Maps
   *          Manager.
   * @return What it refers to; null when it refers to nothing.
   */
  public static HrefInfo getHrefInfo(AuthorNode node, LinkedHashMap<String, KeyInfo> keys) {
    // Non-element nodes, such as text, refer to nothing.
    if (node == null || node.getType() != AuthorNode.NODE_TYPE_ELEMENT) {
      return null;
    }
    AuthorElement element = (AuthorElement) node;
    String format = getAttributeValue(element, "format", false);
    String keyref = getAttributeValue(element, "keyref", false);
    // An empty keyref is treated as absent, and the href is used instead.
    if (keyref != null && !keyref.isEmpty()) {
      // Keys passed in by the caller win; otherwise the default manager is asked for the key space
      // of the node's base URL.
      LinkedHashMap<String, KeyInfo> keySpace = keys != null ? keys
          : ContextKeyManager.getDefault().getKeys(node.getXMLBaseURL());
      // Only the key name before the slash is looked up: keyref "intro/sec1" looks up "intro".
      int slash = keyref.indexOf('/');
      KeyInfo key = keySpace != null ? keySpace.get(slash == -1 ? keyref : keyref.substring(0, slash)) : null;
      // A key with neither an href nor an href location cannot be followed, so the node's own href
      // is tried instead.
      if (key != null && (key.getHref() != null || key.getHrefLocation() != null)) {
        // The written href is preferred; the external form of the resolved location stands in when
        // only that is known.
        String href = key.getHref() != null ? key.getHref() : key.getHrefLocation().toExternalForm();
        // The key's format overrides the node's own format.
        String keyFormat = key.getFormat() != null ? key.getFormat() : format;
        return new HrefInfo(href, key.getHrefLocation(), isMap(href, keyFormat));
      }
    }
    String href = getAttributeValue(element, "href", false);
    if (href == null || href.isEmpty()) {
      return null;
    }
    // A malformed href still yields an HrefInfo, with a null location, so map-ness is decided from
    // the text alone.
    URL reference = null;
    try {
      URL base = node.getXMLBaseURL();
      // A relative href is resolved against the node's xml:base; with no base, only an absolute
      // href parses.
      reference = base != null ? new URL(base, href) : new URL(href);
    } catch (MalformedURLException e) {
      logger.debug(e.getMessage(), e);
    }
    return new HrefInfo(href, reference, isMap(href, format));
  }

  private static boolean isMap(String href, String format) {
    // An explicit format decides on its own, so format="dita" on a .ditamap href is not a map; the
    // extension counts only when no format is given.
    return format != null ? "ditamap".equals(format) : DitaFileUtil.isMapFile(href);
  }
}
