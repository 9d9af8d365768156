/*
 * Toolbar manager for the main frame that also keeps a flag telling whether the menus are native.
 */
package ro.dalvetec.ui.application;

import java.awt.Container;

import javax.swing.RootPaneContainer;

import com.jidesoft.action.DefaultDockableBarManager;

/**
 * The manager of the toolbars of the main frame; it also knows whether the menus are native.
 */
public class ApplicationDockableBarManager extends DefaultDockableBarManager {

  /**
   * <code>true</code> if the menus are native.
   */
  private boolean nativeMenu = true;

  /**
   * @param rootContainer The frame.
   * @param contentContainer The container the bars are docked around.
   */
  public ApplicationDockableBarManager(RootPaneContainer rootContainer, Container contentContainer) {
    // Both containers are passed unchanged to the toolbar manager it extends.
    super(rootContainer, contentContainer);
  }

  /**
   * @param nativeMenu <code>true</code> if the menus are native.
   */
  public void setNativeMenu(boolean nativeMenu) {
    // Only stores the choice, which starts as true.
    this.nativeMenu = nativeMenu;
  }

  /**
   * @return <code>true</code> if the menus are native.
   */
  public boolean isNativeMenu() {
    return nativeMenu;
  }
}
