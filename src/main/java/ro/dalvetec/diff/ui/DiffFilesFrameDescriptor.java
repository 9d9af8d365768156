/*
 * Describes the Compare Files program to the application framework: its name, its script name and
 * its command-line help, and it builds the files comparison window. It tells a program started
 * alone from a frame opened inside another by checking which descriptor the framework holds as
 * running. A null holder also counts as started alone.
 */
package ro.dalvetec.diff.ui;

import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.InstanceDescriptor;
import ro.dalvetec.exml.StartupOptions;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.FrameDescriptorHolder;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.StatusListener;

/**
 * Describes the Compare Files program: started alone through the launcher
 * ({@code -Dcom.valtevik.app.descriptor=ro.dalvetec.diff.ui.DiffFilesFrameDescriptor}) or opened
 * from the editor.
 */
public class DiffFilesFrameDescriptor extends ApplicationMainFrameDescriptor {

  @Override
  public String getApplicationName() {
    return "Compare Files";
  }

  @Override
  public String getScriptName() {
    return "diffFiles";
  }

  /**
   * @return <code>true</code> when this descriptor started the program, <code>false</code> when
   *         the frame is opened from the editor.
   */
  @Override
  public boolean isStandalone() {
    ApplicationMainFrameDescriptor running = FrameDescriptorHolder.getDescriptor();
    return running == null || running == this;
  }

  @Override
  protected String[][] getCommandLineArguments() {
    // The help lists the files in order: left, right, then an optional ancestor that makes the
    // comparison 3-way, and an optional result file.
    return new String[][] {
      {"leftFile rightFile [ancestorFile] [resultFile]", "The files to compare (paths or URLs); with an ancestor the comparison is 3-way."},
      {"--help, --h, /?", "Prints this help and exits."}
    };
  }

  @Override
  public MainWindow createMainWindow(ExitHandler exitHandler, StartupOptions startupOptions,
      StatusListener statusListener, String[] args) {
    // The window gets instance details only when the startup options carry them; any other
    // StartupOptions gives it null.
    InstanceDescriptor instance = startupOptions instanceof InstanceDescriptor
        ? (InstanceDescriptor) startupOptions : null;
    return new DiffFilesMainFrame(this, exitHandler, instance, statusListener, false, false, args);
  }
}
