package ro.dalvetec.exml.editor.xmleditor.transform.chemistry;

import java.io.File;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

public class ChemistryExecutableLocator {
  /**
   * The extension is "bat" on Windows and "sh" elsewhere. The fallback name is used only when the
   * main script is missing.
   */
  private static final String FALLBACK_SCRIPT_NAME = "oxygenChemistry." + (PlatformDetector.isWin() ? "bat" : "sh");
  private static final String SCRIPT_NAME = "chemistry." + (PlatformDetector.isWin() ? "bat" : "sh");

  private ChemistryExecutableLocator() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Finds the directory containing the Chemistry executable based on options.
   *
   * @return
   *     Directory containing the executable.
   *     Will never be {@code null}.
   */
  protected static File findProcessorDir() {
    String installDirectory = EditorVariables.expandEditorVariablesAsFilePath("${oxygenInstallDir}", null);
    // The first PATH entry holding the main script wins. The fallback name is not searched, and if
    // nothing matches the install directory is kept.
    if (Options.getInstance().getBooleanProperty("chemistry.autodetect.processor")) {
      String[] paths = null;
      String pathStr = System.getenv("PATH");
      if (pathStr != null) {
        paths = pathStr.split(File.pathSeparator);
      }
      if (paths != null) {
        for (String path : paths) {
          File dir = new File(path);
          File  detectedExecutable = new File(dir, SCRIPT_NAME);
          if (detectedExecutable.isFile()) {
            installDirectory = path;
            break;
          }
        }
      }
    } else {
      String externalDir = EditorVariables.expandEditorVariables(Options.getInstance().getStringProperty("chemistry.external.processor.dir"), null);
      if (externalDir != null) {
        installDirectory = externalDir;
      }
    }
    return new File(installDirectory);
  }

  /**
   * Tries to obtain the path to the executable file.
   *
   * @return
   *     Path to the executable or {@code null}.
   */
  public static String getExecutablePath() {
    return resolveExecutable(findProcessorDir());
  }

  private static String resolveExecutable(final File processorDir) {
    String result = null;
    if (processorDir != null) {
      File executable = new File(processorDir, SCRIPT_NAME);
      // The fallback path is returned whether or not that file exists.
      if (!executable.isFile()) {
        executable = new File(processorDir, FALLBACK_SCRIPT_NAME);
      }
      result = executable.getAbsolutePath();
    }
    return result;
  }

  /**
   * Resolves the path of the external executable.
   *
   * @return
   *     Path to the executable or {@code null}, if automatic detection is enabled or no
   *     external processor directory was set in options.
   */
  public static String getExternalExecutablePath() {
    String result = null;
    boolean autodetect = Options.getInstance().getBooleanProperty("chemistry.autodetect.processor");
    // Returns null whenever autodetection is on, even if an external directory is configured.
    if (!autodetect) {
      String dir = EditorVariables
          .expandEditorVariables(Options.getInstance().getStringProperty("chemistry.external.processor.dir"), null);
      if (dir != null) {
        result = resolveExecutable(new File(dir));
      }
    }
    return result;
  }
}
