/*
 * Toggles commenting on Author content inside a single compound edit. A comment node is replaced
 * by its text, parsed back as markup. Any other range is serialized to XML and replaced by a
 * comment holding it. On a location or operation error the whole compound edit is cancelled and
 * the error logged, so no half-done change remains.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Comments out content, or restores the content of a comment.
 */
public class CommentSupport {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CommentSupport.class.getName());

  private CommentSupport() {
  }

  /**
   * Toggles the comment state: a comment node gets its content back as markup, other content is
   * put in a comment.
   *
   * @param editor The viewport.
   * @param node The node the menu was invoked on.
   * @param startOffset The start of the content, inclusive.
   * @param endOffset The end of the content, exclusive.
   */
  public static void toggleComment(TagModel editor, AuthorNode node, int startOffset, int endOffset) {
    AuthorDocumentController2 controller = editor.getController();
    controller.beginCompoundEdit();
    try {
      // The node argument decides the branch; for a comment the given offsets are ignored and the
      // node's own bounds are used.
      if (node != null && node.getType() == AuthorNode.NODE_TYPE_COMMENT) {
        // The text between the comment markers is parsed back as markup.
        String text = controller.getContentCharSequence()
            .subSequence(node.getStartOffset() + 1, node.getEndOffset()).toString();
        controller.delete(node.getStartOffset(), node.getEndOffset());
        controller.insertXMLFragment(text, node.getStartOffset());
      } else {
        String xml = controller.serializeFragmentToXML(
            controller.createDocumentFragment(startOffset, endOffset - 1));
        // endOffset is exclusive while the fragment and delete calls here take an inclusive end,
        // hence the minus one on both.
        controller.delete(startOffset, endOffset - 1);
        // "--" may not appear inside a comment.
        controller.insertXMLFragment("<!--" + xml.replace("--", "- -") + "-->", startOffset);
      }
    } catch (BadLocationException | AuthorOperationException e) {
      controller.cancelCompoundEdit();
      logger.warn(e, e);
      return;
    }
    // Reached only when no exception was thrown; the error path has already cancelled the edit and
    // returned.
    controller.endCompoundEdit();
  }
}
