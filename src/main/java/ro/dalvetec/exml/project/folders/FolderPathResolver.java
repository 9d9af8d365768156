package ro.dalvetec.exml.project.folders;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.project.ProjectFilter;

/**
 * Resolves the paths given in 'folderPaths' to local folders of the project.
 */
class FolderPathResolver {

  /** The fallback suffix for the path error messages. */
  private static final String searchFallbackHint =
      "Correct this path or remove it from 'folderPaths' (no folder was searched), "
      + "or omit 'folderPaths' to search the whole project.";

  /** Help on the accepted path forms, appended to the path error messages. */
  private static final String pathHelp =
    "Give the path of a folder relative to the project root directory, without a leading "
    + "'/', or the absolute path or URL of a folder in the project. Paths are case "
    + "sensitive. "
    + searchFallbackHint;

  /** The current project. */
  private final ProjectController2 project;
  /** The project root folders resolved to local files, loaded lazily. */
  private List<File> projectFiles;

  /**
   * Constructor.
   *
   * @param project The current project.
   */
  FolderPathResolver(ProjectController2 project) {
    this.project = project;
  }

  /**
   * Resolves a folder path given in 'folderPaths' to a local folder of the project.
   * <ol>
   *   <li>The path is resolved to a local folder (relative to the project
   *   root, absolute or file URL).</li>
   *   <li>The folder must be located under one of the project root folders.</li>
   *   <li>The folder must exist, with the exact case of its path segments,
   *   and must not be a file.</li>
   *   <li>The folder must be accepted by the project filters under at least
   *   one project root folder.</li>
   * </ol>
   *
   * @param path The folder path as given by the user.
   *
   * @return The resolved folder.
   *
   * @throws IllegalArgumentException If the resolved folder can not be
   *  searched, the reason being explained in the exception message.
   */
  File resolveFolder(String path) {
    File file = toLocalFile(path);

    // Find the project root folders that contain the folder.
    Map<File, List<String>> parentFolders = new LinkedHashMap<>();
    for (File projectFile : loadProjectFiles()) {
      List<String> relativeNames = getRelativeNames(projectFile, file);
      if (relativeNames != null) {
        parentFolders.put(projectFile, relativeNames);
      }
    }

    if (parentFolders.isEmpty()) {
      throw new IllegalArgumentException(
          "The folder is not in the project: " + path + ". " + pathHelp);
    }

    Map.Entry<File, List<String>> firstResolved = parentFolders.entrySet().iterator().next();
    // file.exists() alone can succeed for a wrongly cased path on a case-insensitive file system,
    // so existsInTree also checks the exact names by listing each level. Only the first matching
    // root is walked, since every match names the same local folder.
    if (!file.exists() || !existsInTree(firstResolved.getKey(), firstResolved.getValue())) {
      throw new IllegalArgumentException(
          "The folder does not exist: " + describeResolved(path, file) + ". " + pathHelp);
    }
    // The existence check comes first, so a missing path reports "does not exist" and not "is a
    // file".
    if (!file.isDirectory()) {
      throw new IllegalArgumentException(
          "The path is a file, give the folder that contains it: "
          + describeResolved(path, file)
          + ". " + searchFallbackHint);
    }
    ProjectFilter f = project.getProjectFilter();
    // Roots may overlap, so acceptance under any one root containing the folder is enough.
    if (!parentFolders.entrySet().stream()
        .anyMatch(entry -> isAcceptedPath(entry.getKey(), entry.getValue(), f))) {
      throw new IllegalArgumentException(
          "The folder is excluded by the project filters: " + path + ". "
          + searchFallbackHint);
    }

    return file;
  }

  /**
   * Gets the names of the path segments of a folder relative to its root folder.
   *
   * @param parentFolder A root folder of the project.
   * @param folder The folder.
   *
   * @return The relative path segments or <code>null</code> if the folder is not
   *  located under the parent folder. For the folder itself the segment list
   *  is empty.
   */
  private static List<String> getRelativeNames(File parentFolder, File folder) {
    Path parentPath = parentFolder.toPath();
    Path folderPath = folder.toPath();
    List<String> result = null;
    // Path.startsWith compares whole name elements, so /p/ab is not under /p/a. The comparison is
    // lexical: roots are canonical while the folder is only normalized.
    if (folderPath.startsWith(parentPath)) {
      result = new ArrayList<>();
      // Segments after the root's names, e.g. root /p and folder /p/a/b give ["a", "b"].
      for (int i = parentPath.getNameCount(); i < folderPath.getNameCount(); i++) {
        result.add(folderPath.getName(i).toString());
      }
    }
    return result;
  }

  /**
   * Checks the existence of the path segments relative to the parent folder.
   *
   * @param parentFolder A root folder of the project.
   * @param relativeNames The path segments of the folder relative to it.
   *
   * @return <code>true</code> if the folder exists.
   */
  private static boolean existsInTree(File parentFolder, List<String> relativeNames) {
    boolean exists = true;
    File current = parentFolder;
    // With no segments (the root itself) the loop does not run and the folder counts as existing.
    for (int i = 0; exists && i < relativeNames.size(); i++) {
      String[] children = current.list();
      // list() gives null when current is not a readable directory, which counts as missing.
      // contains() is case-sensitive, so "Docs" does not match "docs".
      exists = children != null && Arrays.asList(children).contains(relativeNames.get(i));
      current = new File(current, relativeNames.get(i));
    }
    return exists;
  }

  /**
   * Describes a resolved folder by appending the local path to the given
   * folder path if they differ.
   *
   * @param path The folder path as given by the user.
   * @param file The resolved local folder.
   *
   * @return The folder description for error messages.
   */
  private static String describeResolved(String path, File file) {
    return path.equals(file.getPath()) ? path : path + " (resolved to " + file.getPath() + ")";
  }

  /**
   * Gets the project files.
   *
   * @return The project files (folders), resolved to their local paths.
   */
  private List<File> loadProjectFiles() {
    // The roots are computed once per resolver, and later changes to the project roots are not
    // seen.
    if (projectFiles == null) {
      projectFiles = project.getRootFolderURLs(null).stream()
          .map(URLUtil::getCanonicalFileFromFileUrl)
          .filter(Objects::nonNull)
          .collect(Collectors.toList());
    }
    return projectFiles;
  }

  /**
   * Resolves the folder path given by the user to a local folder of the file
   * system.
   *
   * @param path The folder path as given by the user.
   *
   * @return The local folder.
   *
   * @throws IllegalArgumentException If the path can not be a local folder path.
   */
  private File toLocalFile(String path) {
    File file;
    try {
      // Try to resolve it as a file url first.
      file = URLUtil.getAbsoluteFileFromFileUrl(new URL(path));
      if (file == null) {
        // This is not a MalformedURLException, so it leaves the method instead of falling back to
        // path handling.
        throw new IllegalArgumentException("The folder is not a local folder: " + path);
      }
    } catch (MalformedURLException e) {
      // Strings without a URL protocol reach here and are taken as file system paths.
      File filePath = new File(path);
      if (filePath.isAbsolute()) {
        file = filePath;
      } else {
        // Relative to the project root folder.
        file = new File(getProjectFolder(), path);
      }
    }
    try {
      // Normalize it without resolving symbolic links.
      return file.toPath().normalize().toFile();
    } catch (InvalidPathException e) {
      throw new IllegalArgumentException("Invalid folder path: " + path, e);
    }
  }

  /**
   * Gets the project root folder in the file system.
   *
   * @return The project root folder.
   *
   * @throws IllegalArgumentException If the project is not stored locally.
   */
  private File getProjectFolder() {
    URL projectUrl = project.getProjectURL();
    File projectFile = projectUrl != null ? URLUtil.getCanonicalFileFromFileUrl(projectUrl) : null;
    // The project URL points to the project file, so its parent directory is the base for relative
    // paths.
    if (projectFile == null || projectFile.getParentFile() == null) {
      throw new IllegalArgumentException(
          "The project is not stored locally, give the absolute path of the folder instead of a relative one.");
    }
    return projectFile.getParentFile();
  }

  /**
   * Removes the folders that are located and accepted by the project filters
   * under another of the given folders, keeping the top most ones.
   *
   * @param folders The resolved folders.
   *
   * @return The top most folders.
   */
  List<File> removeNestedFolders(List<File> folders) {
    ProjectFilter filter = project.getProjectFilter();
    List<File> result = new ArrayList<>();
    for (File folder : folders) {
      // A folder equal to a kept one has no segments and counts as accepted under it, so
      // duplicates are dropped.
      if (result.stream().noneMatch(other -> isAcceptedUnder(folder, other, filter))) {
        List<File> subfolders =
            result.stream().filter(other -> isAcceptedUnder(other, folder, filter)).collect(Collectors.toList());
        if (subfolders.isEmpty()) {
          result.add(folder);
        } else {
          // Replace the subfolders with their parent folder.
          result.set(result.indexOf(subfolders.get(0)), folder);
          result.removeAll(subfolders.subList(1, subfolders.size()));
        }
      }
    }
    return result;
  }

  /**
   * Checks if a folder is located under another one and accepted by the given filter.
   *
   * @param file The folder to check whether it is under the parent folder.
   * @param parent The parent folder.
   * @param filter The project file filter.
   *
   * @return <code>true</code> if the file is located under the parent folder and accepted.
   */
  private static boolean isAcceptedUnder(File file, File parent, FileFilter filter) {
    List<String> relativeNames = getRelativeNames(parent, file);
    return relativeNames != null && isAcceptedPath(parent, relativeNames, filter);
  }

  /**
   * Checks if all path segments relative to the root folder are accepted by the given filter.
   *
   * @param parentFolder A root folder of the project.
   * @param relativeNames The path segments of a folder relative to the root folder.
   * @param filter The project file filter.
   *
   * @return <code>true</code> if the folder is accepted.
   */
  private static boolean isAcceptedPath(
      File parentFolder, List<String> relativeNames, FileFilter filter) {
    boolean accepted = true;
    File current = parentFolder;
    // Every segment from the root down must be accepted, so an excluded ancestor excludes the
    // folder. The root itself is never passed to the filter.
    for (int i = 0; accepted && i < relativeNames.size(); i++) {
      current = new File(current, relativeNames.get(i));
      accepted = filter.accept(current);
    }
    return accepted;
  }
}
