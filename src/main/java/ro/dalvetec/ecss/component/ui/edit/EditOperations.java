/*
 * Cuts, copies and deletes whole nodes. The nodes are the edit target's node or, failing that, the
 * nodes selected in an outline, both chosen by getNodes. cutOrCopy covers one span from the
 * earliest start to the latest end and builds a fragment, its XML and its text before any
 * deletion. delete removes each node or selected interval separately, last in the document first,
 * so earlier offsets stay valid.
 */
package ro.dalvetec.ecss.component.ui.edit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.contextmenu.EditTarget;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.outline.Outline;

/**
 * Cut, copy and delete of whole nodes: the node of an edit target, or the nodes selected in an
 * outline when the target has none.
 */
public class EditOperations {
  /**
   * The messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  private EditOperations() {
  }

  /**
   * Cuts or copies the nodes of the target, from the start of the first to the end of the last.
   *
   * @param target The target.
   * @param controller The document controller.
   * @param cut <code>true</code> to delete the nodes after copying them.
   * @param editor The viewport, for the text of the content.
   * @param outline The outline whose selected nodes are used when the target has no node.
   * @return The content for the clipboard, <code>null</code> when there are no nodes.
   * @throws BadLocationException If the nodes are not in the content.
   * @throws InvalidEditException If a node to cut may not be edited.
   */
  public static AuthorClipboardObject cutOrCopy(EditTarget target, AuthorDocumentController2 controller,
      boolean cut, TagModel editor, Outline<AuthorNode> outline) throws BadLocationException, InvalidEditException {
    // An empty list gives null, and no controller or viewport call is made.
    List<AuthorNode> nodes = getNodes(target, outline);
    if (nodes.isEmpty()) {
      return null;
    }
    // Start begins at MAX_VALUE and end at -1, so the first node sets both.
    int start = Integer.MAX_VALUE;
    int end = -1;
    for (AuthorNode node : nodes) {
      // The span covers everything between the nodes as well; nodes at 10 to 20 and 30 to 40 give
      // 10 to 40, including offsets 21 to 29.
      start = Math.min(start, node.getStartOffset());
      end = Math.max(end, node.getEndOffset());
      // For a cut, the first node that is not editable throws before anything is copied or
      // deleted.
      if (cut && !controller.isEditable(node)) {
        throw new InvalidEditException(messages.getString("Edit_Cut"),
            messages.getString("Content_not_editable"), true, false);
      }
    }
    // End is inclusive here, the node's own end offset.
    AuthorDocumentFragment fragment = controller.createDocumentFragment(start, end);
    String xml = controller.serializeFragmentToXML(fragment);
    // The length adds one because end is inclusive; the span from 10 to 40 gives 31 characters.
    String text = editor.getStringForClipboard(start, end - start + 1);
    if (cut) {
      // The delete comes last, because after it the offsets no longer point at the copied content.
      controller.delete(start, end);
    }
    return new AuthorClipboardObject(fragment, xml, text);
  }

  /**
   * Deletes the node of the target or, without one, the selection.
   *
   * @param target The target.
   * @param editor The viewport.
   * @param outline The outline whose selected nodes are used when the target has no node, may be
   *          <code>null</code>.
   * @param caretPlacement 2 to place the caret where the deleted content began, other values to
   *          leave it where the viewport puts it.
   * @param selectionHelper Gives the selected intervals, used when there are no nodes.
   * @throws InvalidEditException If the content may not be deleted.
   */
  public static void delete(EditTarget target, TagModel editor, Outline<AuthorNode> outline,
      int caretPlacement, SelectionHelper selectionHelper) throws InvalidEditException {
    // Intervals use an exclusive end and are edited in descending start order.
    List<ContentInterval> intervals = new ArrayList<>();
    List<AuthorNode> nodes = getNodes(target, outline);
    if (nodes.isEmpty()) {
      if (selectionHelper != null) {
        // The helper already returns the selected intervals last first, so they are not sorted
        // again.
        intervals.addAll(selectionHelper.getSelectedIntervalsReversed());
      }
    } else {
      for (AuthorNode node : nodes) {
        // One past the end offset makes the end exclusive; a node from 10 to 20 becomes an
        // interval of length 11.
        intervals.add(new ContentInterval(node.getStartOffset(), node.getEndOffset() + 1));
      }
      // The last first, so the offsets of the others stay valid.
      intervals.sort((a, b) -> Integer.compare(b.getStartOffset(), a.getStartOffset()));
    }
    // The loop leaves in first the start of the last interval it deleted, which is the earliest in
    // the document; for intervals at 30 and 10, it ends as 10.
    int first = -1;
    for (ContentInterval interval : intervals) {
      // The third argument is false only when the caret is to be moved here afterwards.
      editor.delete(interval.getStartOffset(), interval.getLength(), caretPlacement != 2);
      first = interval.getStartOffset();
    }
    // When there was nothing to delete, first stays -1 and the caret is left alone.
    if (caretPlacement == 2 && first != -1) {
      editor.moveTo(first);
    }
  }

  /**
   * @return The node of the target, or the selected nodes of the outline.
   */
  private static List<AuthorNode> getNodes(EditTarget target, Outline<AuthorNode> outline) {
    // The target's node wins over any outline selection.
    if (target != null && target.getNode() != null) {
      return Collections.singletonList(target.getNode());
    }
    // The outline's list is returned as it stands.
    if (outline != null && outline.getSelectedNodes() != null) {
      return outline.getSelectedNodes();
    }
    return Collections.emptyList();
  }
}
