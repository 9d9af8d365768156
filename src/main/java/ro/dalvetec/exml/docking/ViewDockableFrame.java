/*
 * A JIDE dockable frame for one main-frame view, identified by its key. It can move the focus to
 * its default component and names no help page of its own.
 */
package ro.dalvetec.exml.docking;

import java.awt.Component;

import javax.swing.JComponent;

import com.jidesoft.docking.DockableFrame;

import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * The dockable frame of a view of the main frame.
 */
public class ViewDockableFrame extends DockableFrame implements HelpPageProvider {

  /**
   * @param key The view key.
   */
  public ViewDockableFrame(String key) {
    super(key);
  }

  /**
   * Activates the view: gives the focus to its default component.
   */
  public void activateView() {
    Component c = getDefaultFocusComponent();
    // A null or non-Swing default component gets no focus request.
    if (c instanceof JComponent) {
      ((JComponent) c).requestFocusInWindow();
    }
  }

  @Override
  public String getHelpPageID() {
    return null;
  }
}
