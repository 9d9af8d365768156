/*
 * Describes the Compare Directories program to the application framework: its name, its script
 * name and its command-line help, and it builds the main window. isStandalone tells whether this
 * descriptor is the one the framework holds as running, which separates a program started alone
 * from a frame opened inside another.
 */
package ro.dalvetec.diff.ui;

import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.FrameDescriptorHolder;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.StatusListener;

/**
 * Describes the Compare Directories program: started alone through the launcher
 * ({@code -Dcom.valtevik.app.descriptor=ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor}) or
 * opened from the editor.
 */
public class DiffDirectoriesFrameDescriptor extends ApplicationMainFrameDescriptor {

  @Override
  public String getApplicationName() {
    return "Compare Directories";
  }

  @Override
  public String getScriptName() {
    return "diffDirs";
  }

  /**
   * @return <code>true</code> when this descriptor started the program (no other program holds
   *         the frame descriptor), <code>false</code> when the frame is opened from the editor.
   */
  @Override
  public boolean isStandalone() {
    ApplicationMainFrameDescriptor running = FrameDescriptorHolder.getDescriptor();
    // A null holder also counts as standalone, so the answer is true before any descriptor is
    // registered.
    return running == null || running == this;
  }

  @Override
  protected String[][] getCommandLineArguments() {
    // Each row pairs an argument syntax with its description.
    return new String[][] {
      {"leftDir [rightDir]", "The directories (or archives) to compare."},
      {"--help, --h, /?", "Prints this help and exits."}
    };
  }

  @Override
  public MainWindow createMainWindow(ExitHandler exitHandler, StartupOptions startupOptions,
      StatusListener statusListener, String[] args) {
    return new DiffDirectoriesMainFrame(this, exitHandler, startupOptions, statusListener, false, false, args);
  }
}
