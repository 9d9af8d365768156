/*
 * Starts a drag of the previewed image's URL from the image canvas. exportAsDrag checks the
 * requested action against the supported actions, then feeds the mouse event to one static gesture
 * recognizer, which every handler shares and which is created on first use. That recognizer's
 * listener builds the transferable from the canvas and starts the drag. An invalid action or
 * headless mode ends instead in exportDone with NONE.
 */
package ro.dalvetec.exml.editor.imagepreview;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ImageDragTransferHandler extends TransferHandler {
  /**
   * Shared drag gesture recognizer.
   */
  private static DragRecognizer dragRecognizer = null;

  /**
   * Any component other than the image canvas yields a null transferable.
   */
  protected Transferable createTransferable(JComponent c) {
    Transferable transferable = null;
    if (c instanceof ImagePreviewPanel.ImageCanvas) {
      transferable = ((ImagePreviewPanel.ImageCanvas)c).createImageTransferable();
    }
    return transferable;
  }
  
  public int getSourceActions(JComponent c) {
    return COPY_OR_MOVE;
  }
  
  private static class DragRecognizer extends DragGestureRecognizer {
    private DragRecognizer(DragGestureListener dgl) {
      // The component and source actions start as null and zero. startRecognition sets both for
      // each drag, so one recognizer can serve any canvas.
      super(DragSource.getDefaultDragSource(), null, 0, dgl);
    }

    private void startRecognition(JComponent c, MouseEvent e, int actions, int action) {
      this.setComponent(c);
      this.setSourceActions(actions);
      // Records the triggering mouse event so the fired DragGestureEvent carries it.
      appendEvent(e);
      fireDragGestureRecognized(action, e.getPoint());
    }

    /**
     * This is empty because recognition is driven by exportAsDrag, not by listening on a
     * component.
     */
    protected void registerListeners() {
    }

    protected void unregisterListeners() {
    }
  }
  
  /**
   * Starts the drag through a shared gesture recognizer instead of the
   * default Swing mechanism.
   */
  public void exportAsDrag(JComponent comp, InputEvent e, int action) {
    int s = getSourceActions(comp);
    // The action becomes NONE unless the event is a mouse event, the action is COPY, MOVE or LINK,
    // and the action is among COPY_OR_MOVE. LINK is never among them, so it always becomes NONE.
    if(!(e instanceof MouseEvent) || (action != COPY && action != MOVE && action != LINK)
            || (s & action) == 0 ) {
        action = NONE;
    }

    // No drag if we are in headless mode
    if(action != NONE && !GraphicsEnvironment.isHeadless()) {
      if (dragRecognizer  == null) {
        dragRecognizer = new DragRecognizer(new DragGestureListener() {
          @Override
          public void dragGestureRecognized(DragGestureEvent dge) {
            JComponent c = (JComponent) dge.getComponent();
            if(c instanceof ImagePreviewPanel.ImageCanvas)  {
              ImagePreviewPanel.ImageCanvas textComponent = (ImagePreviewPanel.ImageCanvas)c;

              Transferable transferable = textComponent.createImageTransferable();
              TransferHandler h = textComponent.getTransferHandler();
              // The drag starts only while the canvas still uses this handler type. The null
              // cursor leaves the choice of cursor to the drag source.
              if (h instanceof ImageDragTransferHandler) {
                dge.startDrag(null, transferable);
              }
            }
          }
        });
      }
      dragRecognizer.startRecognition(comp, (MouseEvent)e, s, action);
    } else {
      exportDone(comp, null, NONE);
    }
  }
}
