package ro.dalvetec.ui.dnd;

import java.awt.dnd.DropTargetDropEvent;

/**
 * Handles what is dropped over an editor page.
 */
public interface DropHandler {

  /**
   * @param event The drop.
   *
   * @return <code>true</code> if the drop was handled.
   */
  boolean handleDrop(DropTargetDropEvent event);
}
