package ro.dalvetec.similarity.files;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * ToolBox that provides facilities for collecting files that has to be processed by the "Reuse Similar Content" feature.
 */
public class FileCollector {

  private static final Logger logger = LoggerFactory.getLogger(FileCollector.class);

  /**
   * Private constructor.
   */
  private FileCollector() {
    // Not allowed to be instantiated
  }

  /**
   * Determines if a file should be included when collecting files that should be processed.
   * A filter is applied and only supported file types are included.
   *
   * @param file The file to filter.
   *
   * @return {@code true} when the file is accepted, {@code false} otherwise.
   */
  private static boolean acceptsFile(File file) {
    boolean matches = false;
    try {
      // If the file cannot be turned into a URL, the exception is only logged at debug level and
      // the file is left out.
      URL fileURL = URLUtil.correct(file);
      matches = isSupportedUrl(fileURL);
    } catch (MalformedURLException e) {
      logger.debug(e.getMessage(), e);
    }

    return matches;
  }

  /**
   * @param fileURL The file URL.
   *
   * @return <code>true</code> if indexing this file is supported.
   */
  public static boolean isSupportedUrl(URL fileURL) {
    boolean isArchiveEntry = false;

    // A null URL is never counted as an archive entry, so its result depends only on
    // isNotSupported.
    if (fileURL != null) {
      boolean isJar = ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(fileURL);
      // A URL with an archive extension names the archive itself, not an entry inside one, so the
      // entry test is skipped for it. Only URLs that point inside an archive are rejected here.
      isArchiveEntry = !isJar && EditorFileTypes.isArchiveEntry(fileURL.toString());
    }

    // Check if editor management can handle it.
    boolean notSupported = EditorFileTypes.isNotSupported(fileURL);
    return !isArchiveEntry && !notSupported;
  }

  /**
   * Collects all files that should be processed from a member of the context.
   *
   * @param file       The file to build a project file set for. If a file is given it is added if it is a supported file
   *                   type. If it is a folder then all it's children are added.
   * @param collection The collection where the files are added.
   */
  private static void collectFiles(File file, Set<File> collection)  {
    // Folders themselves are never added. Only accepted files below them are added, at any depth.
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      // listFiles returns null when the folder cannot be read. That folder is skipped instead of
      // failing the whole collection.
      if (children != null) {
        Arrays.stream(children)
            .forEachOrdered(f -> collectFiles(f, collection));
      } else {
        logger.debug("Could not list files under " + file);
      }
    } else {
      if(acceptsFile(file)) {
        collection.add(file);
      }
    }
  }

  /**
   * Collects files of the selected objects from the project view. If selected objects are folders all their members are
   * returned as individual files.
   *
   * @param pluginWorkspaceAccess The workspace that gives access to the project view.
   *
   * @return A list of collected files.
   */
  public static List<File> collectSelectedFiles(
      StandalonePluginWorkspace pluginWorkspaceAccess) {
    List<File> projectContext = Arrays.asList(pluginWorkspaceAccess.getProjectManager().getSelectedFiles());
    // The linked set drops a file reached twice, for example when both a folder and a file inside
    // it are selected. It also keeps the order in which files were first seen.
    LinkedHashSet<File> projectFileCollection = new LinkedHashSet<>();

    projectContext.forEach(file -> collectFiles(file, projectFileCollection));

    return new ArrayList<>(projectFileCollection);
  }

  /**
   * Collects all files of the project including files that are located in folders.
   *
   * @param projectAccess The project whose files are collected.
   *
   * @return A list of collected files.
   */
  public static List<File> collectProjectFiles(ProjectController2 projectAccess) {
    List<File> projectContext = Arrays.asList(projectAccess.getProjectFiles());
    LinkedHashSet<File> projectFileCollection = new LinkedHashSet<>();

    projectContext.forEach(file -> collectFiles(file, projectFileCollection));

    return new ArrayList<>(projectFileCollection);
  }

  /**
   * Returns the files supported collected from a folder or a file.
   *
   * @param file The root folder to collect files under it.
   *
   * @return A list of files.
   */
  public static List<File> listFiles(File file) {
    // The file must not be null. A plain file yields a list with just that file when it is
    // accepted, or an empty list.
    LinkedHashSet<File> collection = new LinkedHashSet<>();

    collectFiles(file, collection);

    return new ArrayList<>(collection);
  }

  /**
   * Returns the files supported collected from a folder.
   *
   * @param directory The root folder to collect files under it.
   *
   * @return A list of files.
   */
  public static List<File> listDirectoryFiles(File directory) {
    LinkedHashSet<File> collection = new LinkedHashSet<>();

    // Unlike listFiles, a null or non-folder argument gives an empty list.
    if(directory != null && directory.isDirectory()) {
      collectFiles(directory, collection);
    }

    return new ArrayList<>(collection);
  }

  /**
   * Check if a URL is a markdown file.
   *
   * @param fileURL The file URL.
   * @return <code>true</code> if it is a markdown file
   */
  public static boolean isMarkdownUrl(URL fileURL) {
    boolean isMarkdown = false;

    // The extension comes from the URL path and is compared ignoring case, so "notes.MD" matches
    // and a path without an extension does not. fileURL must not be null.
    String extension = FilenameUtils.getExtension(fileURL.getPath());
    if (
        "md".equalsIgnoreCase(extension)
        || "mkd".equalsIgnoreCase(extension)
        || "markdown".equalsIgnoreCase(extension)
        || "mdown".equalsIgnoreCase(extension)
        || "mkdn".equalsIgnoreCase(extension)
        || "mdwn".equalsIgnoreCase(extension)
    ) {
      isMarkdown = true;
    }
    return isMarkdown;
  }
}
