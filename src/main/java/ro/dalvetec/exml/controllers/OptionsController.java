/*
 * Builds the Options menu actions once in the constructor and hands out the same instances through
 * getters, with some getters sharing one action. The preference and shortcut pages open through
 * ResourceNavigator, and the global options are saved through OptionsStore. Export saves the
 * options and then copies the options file; reset deletes that file after a confirmation. Dialogs
 * are parented to whatever window is active at the time. Only the preferences action notifies the
 * listener, and the nested OptionsPageManager registers the option pages at most once per
 * controller.
 */
package ro.dalvetec.exml.controllers;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ro.dalvetec.exml.editor.DiffOptionsAdapter;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.OptionsStore;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * The Options menu actions of the tool windows: preferences, shortcuts, licence registration,
 * saving, exporting and resetting the options. The listener is told when the preferences may
 * have changed the comparison options.
 */
public class OptionsController {

  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The options pages opened for the keyboard shortcuts.
   */
  private static final String SHORTCUTS_PANE = "key.menu.shortcut.option.pane";

  private final DiffOptionsAdapter listener;
  private final ApplicationMainFrameDescriptor descriptor;

  private final ApplicationAction preferencesAction;
  private final ApplicationAction keyboardAction;
  private final ApplicationAction licenseAction;
  private final ApplicationAction toolbarAction;
  private final ApplicationAction resetAction;
  private final ApplicationAction saveOptionsAction;
  private final ApplicationAction exportOptionsAction;
  private final OptionsPageManager optionsPageManager = new OptionsPageManager();

  /**
   * Constructor.
   *
   * @param listener Told about the option changes, may be <code>null</code>.
   * @param descriptor The descriptor of the window.
   */
  public OptionsController(DiffOptionsAdapter listener, ApplicationMainFrameDescriptor descriptor) {
    this.listener = listener;
    this.descriptor = descriptor;
    preferencesAction = new ApplicationAction(messages, "Preferences", "Options", true) {
      @Override
      protected void exe(ActionEvent e) {
        ResourceNavigator.openDefault();
        // Runs once opening returns, telling the listener that both the comparison and the
        // appearance options may have changed.
        optionsChanged();
      }
    };
    keyboardAction = new ApplicationAction(messages, "Menu_Shortcut_Keys", "Options", true) {
      @Override
      protected void exe(ActionEvent e) {
        // The same key is both the only page offered and the one selected first.
        ResourceNavigator.openPanes(new String[] {SHORTCUTS_PANE}, SHORTCUTS_PANE);
      }
    };
    licenseAction = new ApplicationAction(messages, "Register", "Options", true) {
      @Override
      protected void exe(ActionEvent e) {
        Object key = JOptionPane.showInputDialog(parent(), messages.getString("Register"),
            OptionsController.this.descriptor.getApplicationName(), JOptionPane.PLAIN_MESSAGE);
        // Any answer other than cancel, even an empty one, leads to the invalid-key message.
        // Cancel returns null and closes quietly.
        if (key != null) {
          // No key is accepted by this distribution.
          JOptionPane.showMessageDialog(parent(), messages.getString("Invalid_license_key"),
              OptionsController.this.descriptor.getApplicationName(), JOptionPane.ERROR_MESSAGE);
        }
      }
    };
    // The toolbar action is the keyboard action itself, so enabling or disabling one changes the
    // other.
    toolbarAction = keyboardAction;
    resetAction = new ApplicationAction(messages, "Reset_Global_Options", "Options", true) {
      @Override
      protected void exe(ActionEvent e) {
        int answer = JOptionPane.showConfirmDialog(parent(), messages.getString("Reset_Global_Options") + "?",
            OptionsController.this.descriptor.getApplicationName(), JOptionPane.OK_CANCEL_OPTION);
        // Only OK deletes; cancelling or closing the dialog keeps the options.
        if (answer == JOptionPane.OK_OPTION) {
          File file = Options.getOptionsFile();
          // A missing options file counts as already reset. Only a failed delete of an existing
          // file shows the error with the file path.
          if (file.isFile() && !file.delete()) {
            JOptionPane.showMessageDialog(parent(), messages.getString("Error") + ": " + file);
          }
        }
      }
    };
    saveOptionsAction = new ApplicationAction(messages, "Save_Global_Options", "Options", false) {
      @Override
      protected void exe(ActionEvent e) {
        OptionsStore.getInstance().save();
      }
    };
    exportOptionsAction = new ApplicationAction(messages, "Export_Global_Options", "Options", true) {
      @Override
      protected void exe(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(Options.OPTIONS_FILE_NAME));
        if (chooser.showSaveDialog(parent()) == JFileChooser.APPROVE_OPTION) {
          // Saving first makes the copied file hold the current options rather than the ones last
          // written.
          OptionsStore.getInstance().save();
          try {
            // REPLACE_EXISTING lets the user overwrite a file picked in the save dialog. A failed
            // copy shows its message instead of propagating.
            Files.copy(Options.getOptionsFile().toPath(), chooser.getSelectedFile().toPath(),
                StandardCopyOption.REPLACE_EXISTING);
          } catch (IOException ex) {
            JOptionPane.showMessageDialog(parent(), messages.getString("Error") + ": " + ex.getMessage());
          }
        }
      }
    };
  }

  private static Component parent() {
    // This may be null when no application window is active; JOptionPane then uses its default
    // frame.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  /**
   * Tells the listener that the comparison options may have changed.
   */
  private void optionsChanged() {
    // With a null listener, the preferences action opens the pages without notifying anyone.
    if (listener != null) {
      listener.comparisonOptionsChanged();
      listener.appearanceChanged();
    }
  }

  public ApplicationAction getPreferencesAction() {
    return preferencesAction;
  }

  public ApplicationAction getKeyboardAction() {
    return keyboardAction;
  }

  /**
   * @return The action showing the menu shortcuts (the same as {@link #getKeyboardAction()}).
   */
  public ApplicationAction getMenuShortcutsAction() {
    return keyboardAction;
  }

  public ApplicationAction getLicenseAction() {
    return licenseAction;
  }

  public ApplicationAction getToolbarAction() {
    return toolbarAction;
  }

  public ApplicationAction getResetAction() {
    return resetAction;
  }

  /**
   * @return The action resetting the options (the same as {@link #getResetAction()}).
   */
  public ApplicationAction getResetOptionsAction() {
    return resetAction;
  }

  public ApplicationAction getSaveOptionsAction() {
    return saveOptionsAction;
  }

  public ApplicationAction getExportOptionsAction() {
    return exportOptionsAction;
  }

  /**
   * @return The manager of the options pages of the window.
   */
  public OptionsPageManager getOptionsPageManager() {
    // The manager belongs to this controller, so its once-only registration holds per controller,
    // not per program.
    return optionsPageManager;
  }

  /**
   * Registers the options pages of a window, so the preferences can show them.
   */
  public static class OptionsPageManager {
    private boolean initialized;

    /**
     * Registers the pages once.
     */
    public void initialize() {
      // The flag is set before registering, so any repeated call, even one made during
      // registration, does nothing.
      if (!initialized) {
        initialized = true;
        ResourceNavigator.register();
      }
    }
  }
}
