package ro.dalvetec.exml.workspace.ai;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.workspace.api.ai.ExternalAIActionsProvider;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Looks for AI action definitions in .agents, .ai-positron, ai-positron, positron-ai, ai-positron-actions and
 * positron-ai-actions folders from all frameworks and sub-folders.
 */
public class AIActionsDefinitionsProvider implements ExternalAIActionsProvider {
  /**
   * The logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(AIActionsDefinitionsProvider.class.getName());

  /**
   * The file name of the list of action IDs to exclude.
   */
  private static final String EXCLUDED_ACTIONS_FILE_NAME = "excluded-action-ids.txt";
  /**
   * The JSON file extension.
   */
  private static final String JSON_EXTENSION = ".json";
  /**
   * The SKILL.md file name.
   */
  private static final String SKILL_FILE_NAME = "SKILL.md";

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.ExternalAIActionsProvider#getExternalAIActionsDefinitionLocations()
   */
  @Override
  public List<URL> getExternalAIActionsDefinitionLocations() {
    // A fresh mutable list is returned, so subclasses can append their own locations to it.
    List<URL> toReturn = new ArrayList<>();
    collectFromFrameworks(toReturn, null);
    return toReturn;
  }

  /**
   * Collects external AI actions definition URLs and excluded action IDs from all 
   * the frameworks folders that contain directories named {@code .agents}, {@code .ai-positron}, 
   * {@code ai-positron}, {@code positron-ai}, {@code ai-positron-actions} or {@code positron-ai-actions}. 
   * Such a directory may contain JSON files, SKILL.md files and files named 
   * {@value #EXCLUDED_ACTIONS_FILE_NAME} listing the IDs of the actions to exclude (one action id per line).
   * <p>
   * All sub-folders of the frameworks folders are also inspected, one level deep, for the AI actions folders
   * mentioned above.
   *</p> 
   * 
   * @param toReturn A list to which the external AI actions definition URLs are added. If {@code null} the 
   * definitions are not collected.
   * @param toExclude A list to which the excluded action IDs are added. If {@code null} the excluded IDs are 
   * not collected.
   */
  protected static void collectFromFrameworks(List<URL> toReturn, List<String> toExclude) {
    // A null frameworks array means there are no frameworks and nothing is collected.
    File[] frameworkDirs = EditorVariables.getAllFrameworksDirs();
    if (frameworkDirs != null) {
      for (int i = 0; i < frameworkDirs.length; i++) {
        collectFromDirectory(toReturn, toExclude, frameworkDirs[i]);
      }
    }
  }

  /**
   * <p>Collect definitions from the specified directory and from all sub-directories, one level deep.</p>
   *
   * @param toReturn A list to which definitions are added.
   * @param toExclude A list to which excluded actions IDs are added.
   * @param parentDir The directory to inspect for definitions. This should be a framework folder or 
   *          a folder containing frameworks.
   */
  private static void collectFromDirectory(List<URL> toReturn, List<String> toExclude, File parentDir) {
    // Only the directory itself and its immediate subdirectories are checked for AI folders.
    // Deeper folders are not, although everything inside an AI folder is scanned recursively.
    if (parentDir.isDirectory()) {
      collectFromAIDirs(toReturn, toExclude, parentDir);
      File[] subDir = parentDir.listFiles();
      if (subDir != null) {
        for (int i = 0; i < subDir.length; i++) {
          File subFile = subDir[i];
          if (subFile.isDirectory()) {
            collectFromAIDirs(toReturn, toExclude, subFile);
          }
        }
      }
    }
  }

  /**
   * <p>Collects external AI actions definitions from the specified directory.</p>
   *
   * @param toReturn A list to which definitions are added.
   * @param toExclude A list to which excluded actions IDs are added.
   * @param parentDir The directory to inspect for definitions. This should be a framework folder.
   */
  protected static void collectFromAIDirs(List<URL> toReturn, List<String> toExclude, File parentDir) {
    // Every one of these folder names is checked, so one parent can contribute definitions from
    // several of them.
    File[] aiDirs = new File[] {
        new File(parentDir, ".agents"),
        new File(parentDir, ".ai-positron"),
        new File(parentDir, "ai-positron"),
        new File(parentDir, "positron-ai"),
        new File(parentDir, "ai-positron-actions"),
        new File(parentDir, "positron-ai-actions") };
    for (int i = 0; i < aiDirs.length; i++) {
      File aiDir = aiDirs[i];
      if (aiDir.exists()) {
        collectFromAIDir(toReturn, toExclude, aiDir);
      }
    }
  }

  /**
   * <p>Collects external AI action IDs using the given AI actions directory. The list of action
   * IDs to exclude is updated and the found definitions are added to the supplied list.</p>
   *
   * @param toReturn A list to which definitions are added.
   * @param toExclude A list to which existing action IDs to exclude are added.
   * @param aiDir The AI actions directory (e.g., {@code new File(frameworkDir, ".agents")}).
   */
  private static void collectFromAIDir(List<URL> toReturn, List<String> toExclude, File aiDir) {
    List<File> foundFiles = new ArrayList<>();
    FileSystemUtil.listRecursively(new File[] { aiDir }, 
        false, new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        // Directories are accepted so the listing can descend into them. The other accepted files
        // are JSON definitions, SKILL.md files and exclusion lists.
        return pathname.isDirectory() || 
            pathname.getName().endsWith(JSON_EXTENSION) 
            || pathname.getName().equals(EXCLUDED_ACTIONS_FILE_NAME)
            || pathname.getName().equals(SKILL_FILE_NAME);
      }
    }, foundFiles);

    if (!foundFiles.isEmpty()) {
      // Sorting makes the order of collected definitions the same across runs, whatever order the
      // file system lists them in.
      Collections.sort(foundFiles);
      for (File file : foundFiles) {
        addFileEntry(toReturn, toExclude, file);
      }
    }
  }

  /**
   * <p>Adds a file entry to one of the given lists depending on whether the file is a definition file 
   * or a file with ids to exclude.</p>
   *
   * @param toReturn A list to which definitions are added. If {@code null} then definitions are ignored.
   * @param toExclude A list to which exclude ids are added. If {@code null} then exclude ids 
   * are ignored.
   * @param file The file.
   */
  private static void addFileEntry(List<URL> toReturn, List<String> toExclude, File file) {
    try {
      // Both file kinds are handled inside the try. An IOException on one file is logged and skips
      // only that file.
      URL fileURL = URLUtil.correct(file);
      if (EXCLUDED_ACTIONS_FILE_NAME.equals(file.getName())) {
        if (toExclude != null) {
          String excludedIds = IOUtil.readFile(file, "UTF-8");
          // One ID per line. Trimming also drops the carriage return left by CRLF line endings.
          // Blank lines and IDs already collected are ignored.
          String[] idsSplit = excludedIds.split("\n");
          for (String id : idsSplit) {
            id = id.trim();
            if (!id.isEmpty() && !toExclude.contains(id)) {
              toExclude.add(id);
            }
          }
        }
      } else if (toReturn != null && !toReturn.contains(fileURL)) {
        toReturn.add(fileURL); 
      }
    } catch (IOException ex) {
      LOG.error(ex, ex);
    }
  }

  @Override
  public List<String> getActionIDsToExclude() {
    List<String> toReturn = new ArrayList<>();
    collectFromFrameworks(null, toReturn);
    return toReturn;
  }
}
