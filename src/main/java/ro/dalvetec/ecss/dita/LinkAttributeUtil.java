/*
 * Answers schema questions about link attributes and prepares the place where a new link element
 * goes. The attribute checks scan the attribute list a CIElement proposes for one with the given
 * name. prepareLinkInsertion walks up from the caret to the nearest topic, finds or creates its
 * related-links child, and moves the caret inside it so the link element can be inserted there
 * next.
 */
package ro.dalvetec.ecss.dita;

import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Helpers for the attributes of the DITA link elements the link actions insert.
 */
public final class LinkAttributeUtil {

  private static final Logger logger = LoggerFactory.getLogger(LinkAttributeUtil.class.getName());

  private LinkAttributeUtil() {
  }

  /**
   * @param element An element the schema proposes.
   * @param attrName An attribute name.
   * @return <code>true</code> when the schema declares the attribute on the element.
   */
  public static boolean hasAttribute(CIElement element, String attrName) {
    return getAttribute(element, attrName) != null;
  }

  /**
   * @param element An element the schema proposes, may be null.
   * @param attrName An attribute name.
   * @param value A value.
   * @return <code>true</code> when the value is the default the schema gives the attribute, so it
   *         need not be written.
   */
  public static boolean hasDefaultValue(CIElement element, String attrName, String value) {
    CIAttribute attr = getAttribute(element, attrName);
    // Both the attribute and the value must exist, so a missing attribute, a null value or an
    // attribute without a default all give false.
    return attr != null && value != null && value.equals(attr.getDefaultValue());
  }

  private static CIAttribute getAttribute(CIElement element, String attrName) {
    // A null element has no attributes, so the lookup returns null instead of failing.
    List<CIAttribute> attrs = element != null ? element.getAttributes() : null;
    if (attrs != null) {
      for (CIAttribute a : attrs) {
        // Names are compared exactly and case-sensitively, and the first matching attribute wins.
        if (attrName.equals(a.getName())) {
          return a;
        }
      }
    }
    return null;
  }

  /**
   * Makes a place for a new link: links go in the related-links element of the topic at the
   * caret, which is added at the end of the topic when it has none. The caret is moved inside it.
   *
   * @param authorAccess Access to the editor.
   */
  public static void prepareLinkInsertion(AuthorAccess authorAccess) {
    AuthorDocumentController ctrl = authorAccess.getDocumentController();
    try {
      AuthorNode node = ctrl.getNodeAtOffset(authorAccess.getEditorAccess().getCaretOffset());
      AuthorElement topic = null;
      // Climbs from the node at the caret through its ancestors, looking only at elements, and the
      // first related-links or topic element found decides the outcome.
      for (AuthorNode n = node; n != null; n = n.getParent()) {
        if (n.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          AuthorElement e = (AuthorElement) n;
          if (DitaElementUtil.hasClass(e, " topic/related-links ")) {
            // Already in the related links.
            return;
          }
          if (DitaElementUtil.hasClass(e, " topic/topic ")) {
            topic = e;
            break;
          }
        }
      }
      // When the caret is in no topic, nothing is inserted and the caret is not moved.
      if (topic != null) {
        List<AuthorElement> related = DitaElementUtil.getMatchingChildren(topic, " topic/related-links ");
        int caret;
        if (!related.isEmpty()) {
          // With an existing related-links element, the caret goes to its end offset, after its
          // current content.
          caret = related.get(0).getEndOffset();
        } else {
          // Related links come before the nested topics.
          int at = topic.getEndOffset();
          // Only the first nested topic matters: inserting at its start offset puts related-links
          // before every nested topic, and without nested topics it goes at the topic's end
          // offset.
          List<AuthorElement> nested = DitaElementUtil.getMatchingChildren(topic, " topic/topic ");
          if (!nested.isEmpty()) {
            at = nested.get(0).getStartOffset();
          }
          ctrl.insertXMLFragment("<related-links/>", at);
          // The inserted element is empty, so one past its start lands inside it; for example,
          // inserted at 120, the caret goes to 121.
          caret = at + 1;
        }
        authorAccess.getEditorAccess().select(caret, caret);
      }
    } catch (BadLocationException | AuthorOperationException e) {
      // A bad offset or a refused insertion is only logged, and the method returns without moving
      // the caret.
      logger.warn(e.getMessage(), e);
    }
  }
}
