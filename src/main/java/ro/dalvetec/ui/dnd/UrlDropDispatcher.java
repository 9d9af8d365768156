/*
 * Makes a component a drop target for dropped file lists and text, and forwards each drop to the
 * ClipboardUrls handler set beforehand. install adds one drop listener. Its dragEnter refuses
 * drags that offer neither flavor. Its drop accepts the drop as a copy, calls drop and reports the
 * handler's answer back to the drag source. With no handler set, every drop ends as not done.
 */
package ro.dalvetec.ui.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.ClipboardUrls;
import ro.dalvetec.exml.editor.DropTargetInfo;

/**
 * Takes the URLs dropped on components (files from the file manager, links from a browser)
 * and hands them to a URL handler, which for example shows the dropped image.
 */
public class UrlDropDispatcher {

  private static final Logger logger = LoggerFactory.getLogger(UrlDropDispatcher.class.getName());

  /**
   * Receives the dropped content.
   */
  private ClipboardUrls urlsHandler;

  /**
   * @param urlsHandler Receives the dropped content.
   */
  public void setUrlsHandler(ClipboardUrls urlsHandler) {
    this.urlsHandler = urlsHandler;
  }

  /**
   * Makes a component accept drops of URLs.
   *
   * @param component The component.
   */
  public void install(JComponent component) {
    // An existing drop target is reused; a new one is made only when the component has none, and
    // setDropTarget ties it to the component.
    DropTarget target = component.getDropTarget();
    if (target == null) {
      target = new DropTarget();
      component.setDropTarget(target);
    }
    // A DropTarget takes a single listener, so when one is already registered (for example after a
    // second install on the same component) the add fails and drops behave as before.
    try {
      target.addDropTargetListener(new DropTargetAdapter() {
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
          // During a drag only the flavors can be read, not the data.
          if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
              && !dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            dtde.rejectDrag();
          }
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
          // The drop is accepted before the transferable is read, since its data is only readable
          // after acceptance; dropComplete then tells the source whether the handler took it.
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          boolean done = UrlDropDispatcher.this.drop(dtde.getTransferable(), component, dtde.getLocation());
          dtde.dropComplete(done);
        }
      });
    } catch (TooManyListenersException e) {
      logger.debug(e, e);
    }
  }

  /**
   * Hands dropped content to the URL handler.
   *
   * @param contents The dropped content.
   * @param component The component it was dropped on.
   * @param location The drop location in the component.
   * @return <code>true</code> if the handler took the drop.
   */
  public boolean drop(Transferable contents, JComponent component, Point location) {
    return urlsHandler != null
        && urlsHandler.urlsDropped(contents, new DropTargetInfo(component, location, DnDConstants.ACTION_COPY), -1);
  }
}
