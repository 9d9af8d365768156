/*
 * Supplies the name, launch script name, layout prefix and command-line help the application
 * framework uses for the XML editor, and builds its main window. createMainWindow hands this
 * descriptor, the exit handler, startup options, status listener and raw arguments to
 * EditorMainFrame.
 */
package ro.dalvetec.exml;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.StatusListener;

/**
 * Describes the XML editor: the default program Oxygen.main starts.
 */
public class EditorFrameDescriptor extends ApplicationMainFrameDescriptor {

  /**
   * Prefix of the layout files of the editor.
   */
  public static final String LAYOUT_PREFIX = "editor";

  @Override
  public String getApplicationName() {
    return "XML Editor";
  }

  @Override
  public String getScriptName() {
    return "xmleditor";
  }

  /**
   * @return The prefix of the layout files of the editor frame.
   */
  public String getLayoutPrefix() {
    return LAYOUT_PREFIX;
  }

  @Override
  protected String[][] getCommandLineArguments() {
    // Each row pairs the form of an argument with its help text.
    return new String[][] {
      {"file | URL ...", "Documents to open in the editor, as file paths or URLs."},
      {"--help, --h, /?", "Prints this help and exits."}
    };
  }

  @Override
  public MainWindow createMainWindow(
      ExitHandler exitHandler,
      StartupOptions startupOptions,
      StatusListener statusListener,
      String[] args) {
    return new EditorMainFrame(this, exitHandler, startupOptions, statusListener, args);
  }
}
