package ro.dalvetec.xml.transformer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingState;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Policy for extension-function calls.
 * <p>
 * Extension functions may be called only when the stylesheet
 * lives inside the trusted locations (Frameworks, DITA-OT
 * installations, application home, plugins folder, ...). Users can override that
 * behavior with the "allow extension functions outside frameworks" option.
 */
public class ExtensionFunctionPolicy {

  /**
   * Fallback location(s) used when no Frameworks structure is defined 
   */
  private static final List<File> SEARCH_DIRS =
      Collections.unmodifiableList(defaultSearchDirs());

  private ExtensionFunctionPolicy() {}

  /**
   * Determines whether an extension function may be called by code loaded from
   * the given stylesheet location.
   *
   * @param extensionFunctionsEnabled Global switch for the engine;
   *        extensions are callable at all only when this is true.
   * @param systemId System id of the stylesheet that wants to make the call.
   * @param ignoreSystemId If 'true' ignores the systemId and allow extension function call.
   * @return true if the call is allowed.
   */
  public static boolean isExtensionAllowed(boolean extensionFunctionsEnabled, String systemId, boolean ignoreSystemId) {
    // The checks run in this order. A disabled engine always refuses. The global option allows
    // everywhere. ignoreSystemId allows. Otherwise the stylesheet location decides.
    if (!extensionFunctionsEnabled) {
      return false;
    }
    Options options = Options.getInstance();
    if (options.getBooleanProperty("allow.extension.functions.outside.frameworks")) {
      return true;
    }
    if (ignoreSystemId) {
      return true;
    }
    return isInsideFramework(systemId);
  }

  /**
   * Decides whether the stylesheet location, represented as system 
   * id, lives inside one 
   * of the allowed frameworks directories.
   *
   * @param systemId System id of the stylesheet.
   * @return 'true' if allowed. Otherwise 'false'.
   */
  private static boolean isInsideFramework(String systemId) {
    if (systemId == null || systemId.trim().isEmpty()) {
      return false;
    }
    File stylesheetFile = null;
    URL systemIdURL = URLUtil.convertToURL(systemId);
    if (systemIdURL != null) {
      stylesheetFile = URLUtil.getCanonicalFileFromFileUrl(systemIdURL);
    }
    if (stylesheetFile == null) {
      // We cannot convert
      return false;
    }
    
    // Candidates are the frameworks folders, the configured DITA-OT folder, the active framework's
    // folder and the fixed fallback list. Each candidate is canonicalized before comparison, and
    // null entries are skipped.
    File[] frameworksDirs = EditorVariables.getAllFrameworksDirs();
    List<File> candidateFrameworkDirs = new ArrayList<File>(Arrays.asList(frameworksDirs));

    // A configured DITA-OT directory is trusted as well
    String ditaOtDir = EditorVariables.expandEditorVariables("${configured.ditaot.dir}", null);
    if (ditaOtDir != null && !ditaOtDir.trim().isEmpty()) {
      candidateFrameworkDirs.add(new File(ditaOtDir));
    }

    // Add the current editor framework folder to search path
    File activeFrameworkDir = getEditorFrameworkDir();
    if (activeFrameworkDir != null) {
      candidateFrameworkDirs.add(activeFrameworkDir);
    }
    
    //  System properties and . are used as fallback when Frameworks structure is not define 
    if (frameworksDirs.length == 0) {
      candidateFrameworkDirs.addAll(SEARCH_DIRS);
    }
    
    for (File frameworkDir : candidateFrameworkDirs) {
      File frameworkCanonicalDir =
          frameworkDir == null ? null : URLUtil.getCanonicalFile(frameworkDir);
      if (frameworkCanonicalDir != null
          && isAncestor(frameworkCanonicalDir, stylesheetFile)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the folder of the framework currently used in the editor.
   */
  private static File getEditorFrameworkDir() {
    URL frameworkUrl = ProjectEditingState.getInstance().getCurrentFrameworkURL();
    if (frameworkUrl != null) {
      File activeFrameworkFile = URLUtil.getCanonicalFileFromFileUrl(frameworkUrl);
      if (activeFrameworkFile != null) {
        return activeFrameworkFile.getParentFile();
      }
    }
    return null;
  }

  /**
   * Computes the default search list: the current directory plus the JVM
   * system properties pointing at the editor-related locations.
   */
  private static List<File> defaultSearchDirs() {
    List<File> dirs = new ArrayList<File>();
    dirs.add(new File("."));
    addDirIfSet(dirs, System.getProperty("com.valtevik.editor.home.url"));
    addDirIfSet(dirs, System.getProperty("com.valtevik.editor.frameworks.url"));
    addDirIfSet(dirs, System.getProperty("com.valtevik.editor.plugins.dir"));
    addDirIfSet(dirs, System.getProperty("com.valtevik.editor.plugins.user.installed.dir"));

    return dirs;
  }

  /**
   * The property may hold a file URL or a plain path. If it does not convert to a canonical file,
   * it is used as a path as is.
   */
  private static void addDirIfSet(List<File> dirs, String systemProperty) {
    if (systemProperty == null || systemProperty.trim().isEmpty()) {
      return;
    }
    
    File propertyFile = null;
    URL propertyURL = URLUtil.convertToURL(systemProperty);
    if (propertyURL != null) {
      propertyFile = URLUtil.getCanonicalFileFromFileUrl(propertyURL);
    }
    
    if (propertyFile == null) {
      propertyFile = new File(systemProperty);
    }
    
    dirs.add(propertyFile);
  }

  /**
   * Returns true if ancestor is the same as child or one of its parents in
   * the directory tree.
   */
  private static boolean isAncestor(File ancestor, File child) {
    for (File current = child; current != null; current = current.getParentFile()) {
      if (current.equals(ancestor)) {
        return true;
      }
    }
    return false;
  }
}
