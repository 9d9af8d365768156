/*
 * Locates library files. One method reads the folder option and expands its editor variables into
 * a file path. The other collects the jar files lying directly in a folder as URLs, in name order.
 */
package ro.dalvetec.exml.editor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Where the libraries used by the editor are found: the DITA-OT folder and the jars of a folder.
 */
public final class LibraryPaths {

  /**
   * The option holding the DITA-OT folder, with editor variables.
   */
  private static final String DITA_OT_DIR_OPTION = "dita.ot.directory";

  private LibraryPaths() {
  }

  /**
   * @return The DITA-OT folder set in the options, with its editor variables expanded.
   */
  public static String getDitaOtDirectory() {
    String dir = Options.getInstance().getStringProperty(DITA_OT_DIR_OPTION);
    String expanded = EditorVariables.expandEditorVariablesAsFilePath(dir, null);
    // A null expansion becomes the empty string, so callers always get a non-null path, even when
    // the option is unset.
    return expanded != null ? expanded : "";
  }

  /**
   * Adds the URLs of the jars directly inside a folder, sorted by name.
   *
   * @param dir The folder, may be missing.
   * @param jars The list the jar URLs are added to.
   */
  public static void addJarsFromDirectory(File dir, List<URL> jars) {
    // The name is lowercased before the suffix test, so "Lib.JAR" is picked up too. Only direct
    // children are listed; subfolders are not searched.
    File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jar"));
    // listFiles returns null when the folder is missing or is not a directory, and then nothing is
    // added.
    if (files != null) {
      // Sorting makes the order stable, for example a.jar before b.jar, so the jars end up in a
      // repeatable classpath order.
      Arrays.sort(files);
      for (File file : files) {
        // Skips directories whose names end in ".jar".
        if (file.isFile()) {
          try {
            jars.add(URLUtil.correct(file));
          } catch (MalformedURLException e) {
            // A jar whose URL cannot be built is skipped.
          }
        }
      }
    }
  }
}
