/*
 * Turns docking events for one DockableFrame into lifecycle calls on its DockableHelpPanel. Each
 * handler compares the event's frame with the stored frame by identity and ignores other frames.
 * Shown, hidden and docked events drive setActive, while autohide showing and autohidden drive
 * activate and deactivate. Tab shown and tab hidden drive setTabShown, and frame activation calls
 * onActivated.
 */
package ro.dalvetec.exml.help;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import java.util.Optional;

/**
 * Listener hooked up on the frame showing a help panel.
 * Delegates to the actual {@link DockableHelpPanel#setActive(boolean)}.
 * 
 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameAutohideShowing(com.jidesoft.docking.event.DockableFrameEvent)
 *
 */
public class HelpFrameListener extends DockableFrameAdapter {

	private DockableHelpPanel panel;

	private DockableFrame frame;

	public HelpFrameListener(DockableFrame frame, DockableHelpPanel panel) {
		this.panel = panel;
		this.frame = frame;
	}

	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameShown(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameShown(DockableFrameEvent e) {
	  if(e.getDockableFrame() == frame) {
	    // An autohidden frame that is shown stays inactive here; it is activated later by
	    // dockableFrameAutohideShowing when it slides out.
	    panel.setActive(!e.getDockableFrame().isAutohide());
	  }
	}

	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameHidden(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameHidden(DockableFrameEvent e) {
	  if(e.getDockableFrame() == frame) {
	    panel.setActive(false);
	  }
	}
	
	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameAutohidden(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameAutohidden(DockableFrameEvent e) {
	  if(e.getDockableFrame() == frame) {
      // Hiding an autohide frame deactivates the panel, which is matched by activate when the
      // frame slides out again.
      panel.deactivate();
    }
	}

	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameAutohideShowing(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent e) {
	  if(e.getDockableFrame() == frame) {
      panel.activate();
    }
	}

	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameDocked(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameDocked(DockableFrameEvent e) {
	  if(e.getDockableFrame() == frame) {
	    // Docking always activates the panel, whatever its autohide state was.
	    panel.setActive(true);
	  }
	}
	
	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameTabShown(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameTabShown(DockableFrameEvent frameevent) {
	  if(frameevent.getDockableFrame() == frame) {
	    panel.setTabShown(true);
	  }
	}
	
	/**
	 * @see com.jidesoft.docking.event.DockableFrameAdapter#dockableFrameTabHidden(com.jidesoft.docking.event.DockableFrameEvent)
	 */
	@Override
	public void dockableFrameTabHidden(DockableFrameEvent frameevent) {
	  if(frameevent.getDockableFrame() == frame) {
	    panel.setTabShown(false);
	  }
	}
	
	/**
   * Triggered when this {@link DockableFrame} is activated.
   */
	@Override
	public void dockableFrameActivated(DockableFrameEvent frameevent) {
	  // Runs onActivated only when the event's frame is this listener's frame, the same identity
	  // check the other handlers use.
	  Optional.of(frameevent.getDockableFrame())
	      .filter(dockableFrame -> dockableFrame == this.frame)
	      .ifPresent(dockableFrame -> this.panel.onActivated());
	}
}
