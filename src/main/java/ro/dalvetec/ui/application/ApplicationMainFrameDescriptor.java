/*
 * Describes a program to the launcher. A subclass gives its name, start script and main frame
 * factory, and may override the defaults for standalone running, offered components and command
 * line. The launcher reads isStandalone, getComponentsValidator and isRestrictedDistribution
 * before building the frame with createMainWindow. printCommandLineHelp builds a usage text from
 * the name and script name plus two aligned tables: the program's arguments and fixed system
 * properties.
 */
package ro.dalvetec.ui.application;

import java.io.PrintStream;

import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;

/**
 * Describes a program that runs in a main frame: its name, the components it offers, its
 * command line and the frame it opens. The launcher starts the program a descriptor describes.
 */
public abstract class ApplicationMainFrameDescriptor {

  /**
   * @return The name of the program, shown as the frame title.
   */
  public abstract String getApplicationName();

  /**
   * @return The base name of the start script, without extension.
   */
  public abstract String getScriptName();

  /**
   * Creates the main frame of the program. Called on the event dispatch thread.
   *
   * @param exitHandler Called when the frame quits.
   * @param startupOptions The start-up options, <code>null</code> for the defaults.
   * @param statusListener Notified about the progress of building the frame, may be <code>null</code>.
   * @param args The command line arguments.
   * @return The main frame, not shown yet.
   */
  public abstract MainWindow createMainWindow(
      ExitHandler exitHandler,
      StartupOptions startupOptions,
      StatusListener statusListener,
      String[] args);

  /**
   * @return <code>true</code> if the program runs on its own, <code>false</code> when another
   * program hosts its frame.
   */
  public boolean isStandalone() {
    // When true, the launcher registers the descriptor globally and its exit handler ends the JVM.
    return true;
  }

  /**
   * @return The validator of the components this distribution offers.
   */
  public ComponentsValidator getComponentsValidator() {
    // At launch this is passed to ComponentsValidatorProvider.setValidator together with
    // isRestrictedDistribution.
    return ComponentsValidatorProvider.ALL;
  }

  /**
   * @return <code>true</code> for a restricted distribution.
   */
  public boolean isRestrictedDistribution() {
    return false;
  }

  /**
   * @return The lines describing the arguments the program accepts, each as {argument, description}.
   */
  protected String[][] getCommandLineArguments() {
    // Subclasses override this to list their own arguments. Each row holds an argument and a
    // description, the two columns printTable prints.
    return new String[][] {
      {"--help, --h, /?", "Prints this help and exits."}
    };
  }

  /**
   * Prints the command line help on the standard output.
   *
   * @param scriptExtension The extension of the start script (".sh" or ".bat").
   */
  public void printCommandLineHelp(String scriptExtension) {
    printCommandLineHelp(scriptExtension, System.out);
  }

  /**
   * Prints the command line help.
   *
   * @param scriptExtension The extension of the start script (".sh" or ".bat").
   * @param out Where to print.
   */
  public void printCommandLineHelp(String scriptExtension, PrintStream out) {
    out.println(getApplicationName());
    out.println();
    // The extension is appended as given, so it must include its dot. Example: script name "app"
    // and ".sh" print "Usage: app.sh [arguments]".
    out.println("Usage: " + getScriptName() + scriptExtension + " [arguments]");
    out.println();
    out.println("Arguments:");
    printTable(getCommandLineArguments(), out);
    out.println();
    out.println("Java system properties (-Dname=value):");
    printTable(new String[][] {
      {"com.valtevik.app.descriptor", "The class of the program descriptor to start."},
      {"com.valtevik.additional.classpath", "More class path entries, separated by the path separator."},
      {"com.valtevik.hidpi.scaling", "The scaling factor of the user interface."},
      {"com.valtevik.editor.exit.immediately", "\"true\" to exit as soon as the start ends."}
    }, out);
  }

  /**
   * Prints two aligned columns.
   */
  private static void printTable(String[][] rows, PrintStream out) {
    // The first column is as wide as its longest entry; an empty table prints nothing.
    int width = 0;
    for (String[] row : rows) {
      width = Math.max(width, row[0].length());
    }
    for (String[] row : rows) {
      StringBuilder line = new StringBuilder("  ").append(row[0]);
      // Padding to two more than that width leaves a gap of at least two spaces. Example: the
      // default row "--help, --h, /?" has 15 characters, so the width is 15 and two spaces follow
      // it before the description.
      for (int i = row[0].length(); i < width + 2; i++) {
        line.append(' ');
      }
      out.println(line.append(row[1]));
    }
  }
}
