/*
 * Extends the application docking manager for the main frame. Closing a tab hides its view. Each
 * frame activation first calls the frameActivated hook with the frame key, then sends one
 * ChangeEvent, whose source is this container, to every registered listener.
 */
package ro.dalvetec.exml.docking;

import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

/**
 * The docking manager of the main frame views: tells when a view frame is activated.
 */
public class DockingContainer extends AppDockingManager {

  /**
   * Notified when a frame is activated.
   */
  private final List<ChangeListener> activationListeners = new CopyOnWriteArrayList<>();

  /**
   * Constructor.
   *
   * @param frame The main frame.
   * @param contentContainer The container the views are docked in.
   */
  public DockingContainer(JFrame frame, Container contentContainer) {
    super(frame, contentContainer);
    // The tabs of the docked views: a middle click on a tab closes its view.
    setTabbedPaneCustomizer(new DockingTabCustomizer() {
      @Override
      protected void closeDockable(String dockableKey) {
        // Hides the frame by its key instead of removing it from the manager.
        hideFrame(dockableKey);
      }
    });
    addDockableFrameListener(new DockableFrameAdapter() {
      @Override
      public void dockableFrameActivated(DockableFrameEvent e) {
        frameActivated(e.getDockableFrame().getKey());
        // One event object is shared by all listeners of this activation.
        ChangeEvent ce = new ChangeEvent(DockingContainer.this);
        // The copy-on-write list lets a listener add or remove listeners while it is being
        // notified without disturbing this loop.
        for (ChangeListener l : activationListeners) {
          l.stateChanged(ce);
        }
      }
    });
  }

  /**
   * Called when a frame is activated.
   *
   * @param key The frame key.
   */
  protected void frameActivated(String key) {
    // Nothing to do by default.
  }

  /**
   * @param l Notified when a frame is activated.
   */
  public void addFrameActivationListener(ChangeListener l) {
    // Duplicates are allowed, and a listener added twice is notified twice.
    activationListeners.add(l);
  }

  /**
   * @param l The listener to remove.
   */
  public void removeFrameActivationListener(ChangeListener l) {
    activationListeners.remove(l);
  }
}
