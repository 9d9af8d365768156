package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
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
      AuthorNode node = authorAccess.getDocumentController().getNodeAtOffset(
          authorAccess.getEditorAccess().getCaretOffset());
      base = node != null ? node.getXMLBaseURL() : null;
    } catch (BadLocationException e) {
      logger.debug(e.getMessage(), e);
    }
    return base != null ? base : authorAccess.getEditorAccess().getEditorLocation();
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
      String href = base != null ? URLUtil.makeRelative(base, target) : target.toExternalForm();
      fragment.append('<').append(element).append(" href=\"")
          .append(href.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
          .append('"');
      if (DitaFileUtil.isMapFile(href)) {
        fragment.append(" format=\"ditamap\"");
      }
      fragment.append("/>");
    }
    try {
      controller.insertXMLFragment(fragment.toString(), offset);
    } catch (AuthorOperationException e) {
      logger.error(e, e);
    }
  }
}
