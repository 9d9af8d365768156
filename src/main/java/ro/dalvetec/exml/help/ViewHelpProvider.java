package ro.dalvetec.exml.help;

import javax.swing.JComponent;

import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * Provides a single help component that can be shown or hidden.
 *
 */
public interface ViewHelpProvider extends HelpPageProvider {
  /**
   * Help component.
   */
  JComponent getComponent();
  
  /**
   * Show when becoming visible, hide otherwise.
   * @param visible <code>true</code> to show the help.
   */
  void setVisible(boolean visible);

  /**
   * Check whether the help is visible.
   * @return <code>true</code> if visible.
   */
  boolean isVisible();
}
