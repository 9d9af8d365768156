package ro.dalvetec.exml.editor.markdown;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.css.StylesManager;
import ro.dalvetec.ecss.dom.AuthorNodeImpl;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.DocumentDomNode;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.layout.LayoutBox;
import ro.dalvetec.ecss.layout.BlockBox;
import ro.dalvetec.ecss.layout.LeafBox;
import ro.dalvetec.ecss.layout.RootBox;
import ro.dalvetec.ecss.layout.LayoutContext;
import ro.dalvetec.exml.editor.eb.scroll.ElementLines;

/**
 * Finds the relevant content around a given caret offset and the offset within it.
 */
public class CaretContext extends CaretAnchor {
  private static final Logger logger= LoggerFactory.getLogger(CaretContext.class);
  
  /**
   * Constructs a context based on the current offset.
   * @param offset Caret offset.
   * @param tagModel Description of markup model behavior.
   */
  public CaretContext(int offset, TagModel tagModel) {
    super(offset);
    // A negative offset leaves the context with the values set by the superclass.
    if(offset > -1) {
      AuthorDocumentController docController= tagModel.getAuthorAccess().getDocumentController();
      DocumentDomNode docNode= (DocumentDomNode) docController.getAuthorDocumentNode();
      StylesManager stylesheetController= docNode.getStylesManager();
      RootBox rootBox= tagModel.getRootBox();
      LayoutContext selection= tagModel.createLayoutContext();
      // Move back over empty boxes.
      LeafBox box= rootBox.getBoxAtOffset(selection, offset, false);
      // Steps back over empty leaf boxes, but never below offset 0. The decrement changes only the
      // parameter, not the offset field that computeTextRange reads.
      while(box != null && box.isEmpty() && offset > 0) {
        offset--;
        box= rootBox.getBoxAtOffset(selection, offset, false);
        side= Side.AFTER;
      }
      // The element is searched at the adjusted offset.
      AuthorNode node= findElementAt(offset, docController, stylesheetController);
      if(node != null && node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        // Use the line of the element, if it has one.
        AuthorElement element= (AuthorElement) node;
        int lineIndex= ElementLines.getElementLine(element);
        // -1 means the element has no line. line and the text fields are then left unchanged.
        if(lineIndex != -1) {
          line= lineIndex;
          computeTextRange(element, tagModel);
        }
      }
    }
  }

  /**
   * Finds the nearest non-inline node that contains a given offset.
   * @param offset The offset to look around.
   * @param controller The document controller.
   * @param stylesheetController Stylesheet support to discern the hierarchy.
   * @return topmost block node that contains given offset.
   */
  private AuthorNode findElementAt(int offset, AuthorDocumentController controller, StylesManager stylesheetController) {
    AuthorNode node= null;
    try {
      node= controller.getNodeAtOffset(offset);
      if(node != null && node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        AuthorElement element= (AuthorElement) node;
        boolean isInlineElement= stylesheetController.getStyles(element).isInline();
        // Climbs to the first non-inline ancestor. If a non-element parent is reached first, that
        // node is returned and the caller ignores it.
        while(isInlineElement) {
          node= element.getParent();
          if(node.getType() != AuthorNode.NODE_TYPE_ELEMENT) {
            break;
          }
          element= (AuthorElement) node;
          isInlineElement= stylesheetController.getStyles(element).isInline();
        }
      }
    }
    catch(BadLocationException ex) {
      logger.debug(ex.getMessage(), ex);
    }
    return node;
  }

  /**
   * Extracts the text around the caret from the content of the element.
   * @param element Topmost element
   * @param tagModel Description of markup model behavior.
   */
  private void computeTextRange(AuthorElement element, TagModel tagModel) {
    LayoutBox nearestLayoutBox= tagModel.getNearestLayoutBox((AuthorDomNode) element);
    Content content= null;
    int elementStart= -1;
    if(nearestLayoutBox != null) {
      // For a block box the text comes from the top-level inline child that strictly contains the
      // offset.
      if(nearestLayoutBox.getBoxType() == LayoutBox.BOX_BLOCK) {
        // Find out if the caret is inside one of the top level inline elements.
        BlockBox blockBox= (BlockBox) nearestLayoutBox.getBlock();
        int childCount= blockBox.getChildCount();
        for(int i= 0; i < childCount; i++) {
          AuthorElement inlineElement= blockBox.getChildElement(i);
          // The comparisons are strict, so a caret exactly on an inline element's start or end
          // does not select it.
          if(inlineElement.getStartOffset() < offset && inlineElement.getEndOffset() > offset) {
            content= ((AuthorNodeImpl) inlineElement).getContent();
            elementStart= inlineElement.getStartOffset();
            break;
          }
        }
      }
      else {
        content= nearestLayoutBox.getNode().getContent();
        elementStart= nearestLayoutBox.getStartOffset();
      }

    }
    // Falls back to the element itself when no box or inline child supplied content.
    if(elementStart == -1 || content == null) {
      // Fall back to the element itself.
      content= ((AuthorNodeImpl) element).getContent();
      elementStart= element.getStartOffset();
    }
    // A caret at or before the element start yields no text.
    if(offset > elementStart) {
      try {
        textBefore= content.getString(elementStart, offset - elementStart);
        // lineText always runs to the end of the outer element, even when the start came from an
        // inner box or inline child.
        lineText= content.getString(elementStart, element.getEndOffset() - elementStart);
        caretChar= content.getString(offset, 1).charAt(0);
      }
      catch(BadLocationException ex) {
        logger.debug(ex.getMessage(), ex);
      }
    }
  }
}
