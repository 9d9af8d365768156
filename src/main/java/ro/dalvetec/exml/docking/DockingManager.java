package ro.dalvetec.exml.docking;

/**
 * The docking manager of the main frame, as the view catalog and the views see it: the JIDE
 * docking operations on the view frames.
 */
public interface DockingManager extends com.jidesoft.docking.DockingManager {
}
