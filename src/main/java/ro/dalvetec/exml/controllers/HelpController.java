/*
 * Builds the About action of a main frame, which shows the program name from the descriptor in an
 * information dialog over the main window.
 */
package ro.dalvetec.exml.controllers;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.HelpPageProvider;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * The help actions of a main frame.
 */
public class HelpController {
  /**
   * Shows the About dialog of the program.
   */
  private final Action aboutAction;

  /**
   * Constructor.
   *
   * @param mainWindow The main frame.
   * @param helpPageProvider Gives the help page of the focused part, may be <code>null</code>.
   * @param descriptor The descriptor of the program.
   */
  public HelpController(final MainWindow mainWindow, HelpPageProvider helpPageProvider,
      final ApplicationMainFrameDescriptor descriptor) {
    // Built once here; getAboutAction hands the same instance to every caller.
    aboutAction = new ApplicationAction(ro.dalvetec.i18n.I18nManager.getTranslator(), "About", "Help") {
      @Override
      protected void exe(ActionEvent e) {
        // The dialog title reuses the action's NAME value, so it matches the text the action shows
        // in menus.
        javax.swing.JOptionPane.showMessageDialog(mainWindow, descriptor.getApplicationName(),
            (String) getValue(NAME), javax.swing.JOptionPane.INFORMATION_MESSAGE);
      }
    };
  }

  /**
   * @return The action that shows the About dialog.
   */
  public Action getAboutAction() {
    return aboutAction;
  }
}
