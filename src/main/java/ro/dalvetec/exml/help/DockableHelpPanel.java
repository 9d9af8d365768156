package ro.dalvetec.exml.help;

import javax.swing.Icon;
import javax.swing.JComponent;

import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * Dockable panel containing help.
 * 
 */
public interface DockableHelpPanel extends HelpPageProvider {
    /**
     * Get icon for this panel's tab.
     */
    Icon getIcon();
	
	/**
	 * Get components for this help panel.
	 * 
	 * @return An array of components.
	 */
	JComponent[] getComponents();
	
	/**
	 * Reload contents if required. Only called when the frame holding this help panel is active.
	 * 
	 * @param b Only when flag is true should the contents be loaded.
	 */
	void setActive(final boolean b);
	
	/**
   * Update internals of the panel when its tab is shown or hidden.
   * 
   * @param b Only when flag is true may the contents be loaded.
   */
	void setTabShown(boolean b);
  
	/**
	 * Deactivate the panel; it might be reactivated again.
	 */
	void deactivate();
	
  /**
   * Reactivate the panel.
   */
	void activate();
	
	/**
	 * Tells whether the panel content should be shown.
	 * 
	 * @return True if panel content should be shown.
	 */
	boolean isReady();
	
	/**
	 * Return if the dockable panel should be used:
	 * <ul>
	 * <li>As a global panel (browse and XML docs), with only one URL for all editors.</li>
	 * <li>As a dynamic panel, which contains a page specific to the current editor.</li>
	 * </ul>
	 * 
	 * @return <code>true</code> if the panel is detachable.
	 */
	boolean isDetachable();

  /**
   * Is called when the Dockable Frame is activated.
   */
  void onActivated();
}
