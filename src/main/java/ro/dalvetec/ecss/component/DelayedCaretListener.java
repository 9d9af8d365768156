/*
 * Turns raw caret moves into two kinds of callbacks for subclasses. positionChanged fires at once
 * when the caret lands in a different node than the last recorded one. caretChanged runs later,
 * through the DelayedTrigger scheduled on each move. caretMoved finds the node under the offset
 * through the controller, records the new DomPosition in lastPosition and schedules the delayed
 * call. setSuspended gates both paths and cancels any pending run.
 */
package ro.dalvetec.ecss.component;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dom.DomPosition;
import ro.dalvetec.ecss.extensions.api.AuthorCaretEvent;
import ro.dalvetec.ecss.extensions.api.AuthorCaretListener;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.timing.DelayedTrigger;

/**
 * A caret listener that is told of a caret move only when the caret has stayed still for a
 * while. It is told at once when the caret moves into another node.
 */
public abstract class DelayedCaretListener implements AuthorCaretListener {

  /**
   * The delay, in milliseconds.
   */
  public static final int DELAY = 300;

  /**
   * Runs the delayed notification.
   */
  private final DelayedTrigger trigger;

  /**
   * The controller of the document the caret moves in.
   */
  private final AuthorDocumentController2 controller;

  /**
   * While <code>true</code>, the caret moves are ignored.
   */
  private boolean suspended;

  /**
   * The last position told.
   */
  private DomPosition lastPosition;

  /**
   * @param trigger Runs the delayed notification.
   * @param controller The controller of the document the caret moves in.
   */
  public DelayedCaretListener(DelayedTrigger trigger, AuthorDocumentController2 controller) {
    this.trigger = trigger;
    this.controller = controller;
  }

  @Override
  public void caretMoved(final AuthorCaretEvent event) {
    if (suspended) {
      return;
    }
    // The node stays null when there is no controller or no node holds the offset; such moves
    // still update lastPosition and take part in the comparison with a null node.
    AuthorNode node = null;
    try {
      node = controller != null ? controller.getNodeAtOffset(event.getOffset()) : null;
    } catch (BadLocationException e) {
      // No node holds the offset.
    }
    DomPosition to = new DomPosition(node, event.getOffset());
    DomPosition from = lastPosition;
    lastPosition = to;
    // Nodes are compared by identity, so a move from offset 10 to 12 inside the same text node
    // fires nothing here, while the very first move always fires with from set to null.
    if (from == null || from.getNode() != node) {
      positionChanged(from, to);
    }
    trigger.schedule(() -> {
      // Checked again when the trigger runs, so a suspension set after scheduling also silences
      // the callback.
      if (!suspended) {
        caretChanged(event);
      }
    });
  }

  /**
   * @param suspended <code>true</code> to ignore the caret moves.
   */
  public void setSuspended(boolean suspended) {
    this.suspended = suspended;
    // Suspending leaves lastPosition as it was, so the first move after resuming is compared with
    // the position recorded before the suspension.
    if (suspended) {
      trigger.cancel();
    }
  }

  /**
   * The caret moved into another node.
   *
   * @param from The position before, <code>null</code> for the first move.
   * @param to The new position.
   */
  public abstract void positionChanged(DomPosition from, DomPosition to);

  /**
   * The caret stayed still for {@link #DELAY} milliseconds after it moved.
   *
   * @param authorCaretEvent The last caret move.
   */
  public abstract void caretChanged(AuthorCaretEvent authorCaretEvent);
}
