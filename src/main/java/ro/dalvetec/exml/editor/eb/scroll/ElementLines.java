package ro.dalvetec.exml.editor.eb.scroll;

import com.google.common.collect.ImmutableSet;

import java.awt.Point;
import java.util.Iterator;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.ecss.component.IAuthorViewport;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.viewport.ViewportBase;
import ro.dalvetec.ecss.css.StyleResolver;
import ro.dalvetec.ecss.dom.DocumentNodeImpl;
import ro.dalvetec.ecss.dom.StyledElement;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorAccessProvider;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.layout.LayoutBox;
import ro.dalvetec.ecss.layout.LayoutContext;
import ro.dalvetec.ecss.layout.RootBox;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Allows search the XML elements at some specified line in the source XML file,
 * using the "oxy:elementLine" (or "data-oxy-elementline") attributes of the elements.
 */
public final class ElementLines {
  /** Element line (HTML 5 custom data attr). */
  private static final String ELEMENT_LINE_DATA_ATTR = "data-oxy-elementline";
  
  /** Element line (XML attr). */
  private static final String ELEMENT_LINE_ATTR = "oxy:elementLine";
  
  /** All attributes that should be hidden from user. */
  private static final String[] LINE_ATTRIBUTE_NAMES = new String[] {
    ELEMENT_LINE_DATA_ATTR,
    "data-oxy-elementcolumn",
    ELEMENT_LINE_ATTR,
    "oxy:elementColumn",
    "oxy:elementURI",
    "data-oxy-elementuri"
  };

  /** Attributes display filter. */
  public static final AuthorAttributesDisplayFilter LINE_ATTRIBUTE_FILTER = new AuthorAttributesDisplayFilter() {
    /**
     * @see ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter#shouldFilterAttribute(
     *    ro.dalvetec.ecss.extensions.api.node.AuthorElement, java.lang.String, int)
     */
    @Override
    public boolean shouldFilterAttribute(AuthorElement elementAtCaret, String attName, int attValueSize) {
      // Names are matched exactly and case-sensitively.
      boolean shouldHide = false;
      for (String attrName : LINE_ATTRIBUTE_NAMES) {
        if (attrName.equals(attName)) {
          shouldHide = true;
          break;
        }
      }
      return shouldHide;
    }
  };
  /** Constants used to identify topics elements. */
  private static final String[] TOPIC_CLASSES = new String[] {
    " topic/topic ",
    " topic/body ",
    " topic/ol ",
    " topic/ul "
  };
  /** Local names of list elements. */
  private static final ImmutableSet<String> LIST_ELEMENT_NAMES = ImmutableSet.<String>builder()
      .add("ul")
      .add("ol")
      .add("dl")
      .build();
  private static final Logger logger = LoggerFactory.getLogger(ElementLines.class);

  /**
   * Private constructor because this is an utility class.
   */
  private ElementLines() {
    // Does nothing.
  }

  /**
   * @param scrollLine The current line in scroll.
   * @param authorTagModel Document model wrapper for ElementLines instance.
   * @param useLocalName true to use element local names, false to use class attribute
   * @return The element referenced by the specified line.
   */
  public static ElementSelection findElementAtLine(int scrollLine, TagModel authorTagModel, boolean useLocalName) {
    // The result is never null. It is left empty when the model is null, the line is -1, or there
    // is no document or root element.
    ElementSelection selection = new ElementSelection();
    if (authorTagModel != null && scrollLine != -1) {
      AuthorAccess authorAccess = authorTagModel.getAuthorAccess();
      AuthorDocumentController controller = authorAccess.getDocumentController();
      AuthorDocument nd = controller.getAuthorDocumentNode();
      if (nd != null) {
        AuthorElement element = nd.getRootElement();
        if (element != null) {
          findElementAtLineRecursive(((DocumentNodeImpl) nd).getStyleResolver(), element, scrollLine, selection, useLocalName);
        }
      }
    }
    return selection;
  }

  /**
   * @param s The style resolver for the document.
   * @param e The current element.
   * @param expectedLine The line for which it searches the element.
   * @param selection Collects the element at the expected line and the last element before it.
   * @param useLocalName true to use local name
   */
  private static void findElementAtLineRecursive(
      StyleResolver s,
      AuthorElement e,
      int expectedLine,
      ElementSelection selection,
      boolean useLocalName) {
    // The search is depth-first in document order. Hidden, inline and block elements are never
    // chosen, but their children are still searched. Elements on earlier lines are passed to
    // updateEnd, and an element on the expected line stops the search.
    if (e instanceof StyledElement && !((StyledElement) e).isHidden()) {
      // Ignore inline elements and block (list or topic) elements.
      boolean isInline = s.getStyles(e).isInline();
      boolean isBlock = isBlockElement(e, useLocalName);
      if (!isInline && !isBlock) {
        int elementLine = getElementLine(e);
        if (elementLine != -1) {
          if (elementLine < expectedLine) {
            selection.updateEnd(e, elementLine);
          } else if (elementLine == expectedLine) {
            // Found the element for the expected line, keep it as start element
            selection.setStartElement(e);
            return;
          }
        }
      }
    }
    for (Iterator<AuthorNode> iterator = e.getContentNodes().iterator(); iterator.hasNext();) {
      AuthorNode authorNode = iterator.next();
      if (authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        findElementAtLineRecursive(s, (AuthorElement) authorNode, expectedLine, selection, useLocalName);
        // The match is propagated up so no later siblings or ancestors' siblings are visited.
        if (selection.getStartElement() != null) {
          // We found the element do not continue searching
          return;
        }
      }
    }
  }

  /**
   * @param authorTagModel Model wrapper for ElementLines instance.
   * @param p Point in the coordinate system of the editor viewport component.
   * @return The node at the point, or null.
   */
  public static AuthorNode getNodeAtPoint(TagModel authorTagModel, Point p) {
    AuthorNode returned = null;
    if (authorTagModel != null && p != null) {
      // The tag model serves as the viewport here. Null is returned when no visible offset exists
      // or the lookup fails.
      int offest = pointToOffset(p, authorTagModel);
      if (offest != -1) {
        AuthorAccess authorAccess = authorTagModel.getAuthorAccess();
        AuthorDocumentController controller = authorAccess.getDocumentController();
        try {
          returned = controller.getNodeAtOffset(offest);
        } catch (BadLocationException ex) {
          logger.debug(ex, ex);
        }
      }
    }
    return returned;
  }
  
  /**
   * Compute the XML offset from the specified point, moving forward past invisible boxes.
   *
   * @param p Point to convert
   * @param authorViewport The viewport.
   * @return the offset, or -1.
   */
  public static int pointToOffset(Point p, IAuthorViewport authorViewport) {
    // Get the offset in the model where the cursor points to a character
    int modelOffset = authorViewport.viewToModel(p.x, p.y + 1).getOffset();

    RootBox rb = authorViewport.getRootBox();
    int max = rb.getMaxOffset();
    LayoutContext lc = authorViewport.createLayoutContext();
    LayoutBox b = rb.getBoxAt(lc, modelOffset, false);

    // Invisible boxes are skipped one offset at a time. Running past the root box's max offset
    // gives -1.
    while ((b.isInvisible())) {
      modelOffset++;
      if (modelOffset > max) {
        modelOffset = -1;
        break;
      }
      b = rb.getBoxAt(lc, modelOffset, false);
    }
    return modelOffset;
  }

  /**
   * Returns the scroll line in the attribute with "oxy:elementLine" attribute name.
   * @param e The DITA element
   * @return The scroll line or -1 if there is no attribute.
   */
  public static int getElementLine(AuthorElement e) {
    int line = -1;
    // The XML attribute wins over the data attribute when both exist. A missing or unparsable
    // value gives -1.
    AttrValue xmlLineAttrValue = e.getAttribute(ELEMENT_LINE_ATTR);
    if (xmlLineAttrValue == null) {
      xmlLineAttrValue = e.getAttribute(ELEMENT_LINE_DATA_ATTR);
    }
    if (xmlLineAttrValue != null) {
      String value = xmlLineAttrValue.getValue();
      if (value != null) {
        try {
          line = NumberParserUtil.valueOfInteger(value);
        } catch(ro.dalvetec.basic.util.NumberFormatException ex) {
          logger.debug(ex, ex);
        }
      }
    }
    return line;
  }

  /**
   * Returns the vertical distance between the passed model offset and the current scroll.
   *
   * @param line The model offset.
   * @param currentScroll Current scroll.
   * @param authorViewport The editor instance. Used to convert the offset to view coordinates.
   *
   * @return The offset.
   */
  public static int getLineYOffset(int line, Point currentScroll, ViewportBase authorViewport) {
    int yOffset = -1;
    // The parameter is a model offset. Values of 0 or below give -1, as does a null view rectangle
    // or scroll point. A position above the scroll gives a negative distance.
    if (line > 0) {
      Rectangle permanent = authorViewport.modelToView(line);
      if (permanent != null && currentScroll != null) {
        yOffset = permanent.y - currentScroll.y;
      }
    }
    return yOffset;
  }

  /**
   * @param authorAccess An object providing access to the document.
   * @return true if the document has at least one element line attribute.
   */
  public static boolean hasElementLine(AuthorAccessProvider authorAccess) {
    boolean hasElementLine = false;
    AuthorDocumentController c = authorAccess.getAuthorAccess().getDocumentController();
    AuthorDocument authorDocumentNode = c.getAuthorDocumentNode();
    if (authorDocumentNode != null) {
      AuthorElement root = authorDocumentNode.getRootElement();
      if (root != null) {
        hasElementLine = hasElementLineRecursive(root);
      }
    }
    return hasElementLine;
  }

  /**
   * Checks all elements in the document recursively to see if there is an element line attribute.
   * @param e An author element.
   * @return true if the author element or one of its descendants has an element line attribute.
   */
  private static boolean hasElementLineRecursive(AuthorElement e) {
    boolean found = false;
    // The element itself is checked before its descendants, and the search stops at the first
    // element carrying either attribute.
    AttrValue elementLineAttr = e.getAttribute("oxy:elementLine");
    if (elementLineAttr == null) {
      elementLineAttr = e.getAttribute("data-oxy-elementline");
    }
    if (elementLineAttr == null) {
      for (Iterator<AuthorNode> iterator = e.getContentNodes().iterator(); iterator.hasNext();) {
        AuthorNode authorNode = iterator.next();
        if (authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          boolean b = hasElementLineRecursive((AuthorElement) authorNode);
          if (b) {
            return b;
          }
        }
      }
    } else {
      found = true;

    }
    return found;
  }

  /**
   * Check if element is block element.
   *
   * @param element Element
   * @param useLocalName True to use local name, false to check class attribute.
   *
   * @return True if is a block element.
   */
  private static boolean isBlockElement(AuthorElement element, boolean useLocalName) {
    boolean isBlock = false;
    // With local names, only ul, ol and dl count as blocks. Otherwise, DITA class tokens for
    // topic, body, ol and ul count, and elements without a class attribute are never blocks.
    if (useLocalName) {
      String localName = element.getLocalName();
      if (localName != null) {
        isBlock = LIST_ELEMENT_NAMES.contains(localName);
      }
    } else {
      AttrValue classAttr = element.getAttribute("class");
      if (classAttr != null) {
        String classVal = classAttr.getRawValue();
        for (String cls : TOPIC_CLASSES) {
          isBlock = classVal.contains(cls);
          if (isBlock) {
            break;
          }
        }
      }
    }
    return isBlock;
  }
  
}
