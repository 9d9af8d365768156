/*
 * Process-wide singleton holding per-project UI state: the search scope and working sets chosen
 * for each root resource, keyed by the root URL's external form, and the URL of the current
 * framework. load switches the current project through ProjectEditingStateManager. It clears the
 * per-root maps when the project changes and hands the file-to-scenario associations read from the
 * project file to ScenarioManager. Every instance method is synchronized on the singleton, so the
 * HashMaps are never touched by two threads at once through this class.
 */
package ro.dalvetec.exml.editor.projecteditingstate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.exml.editor.finders.SASearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.WorkingSetPO;
import ro.dalvetec.exml.editor.validate.ScenarioManager;
import ro.dalvetec.options.OptionsMap;

/**
 * The editing state kept for the current project: the search scope chosen for each root
 * resource, its working sets, and the framework of the current editor.
 */
public class ProjectEditingState {

  /**
   * The options key of the validation scenario associations of a project file: each entry
   * "FILE=NAME[,NAME...]", FILE relative to the project file.
   */
  public static final String ASSOCIATIONS_KEY = "validation.scenario.associations";

  /**
   * The single instance.
   */
  private static final ProjectEditingState INSTANCE = new ProjectEditingState();

  /**
   * The search scope chosen for each root resource.
   */
  private final Map<String, Integer> searchScopes = new HashMap<String, Integer>();

  /**
   * The working sets chosen for each root resource.
   */
  private final Map<String, WorkingSetPO[]> workingSets = new HashMap<String, WorkingSetPO[]>();

  /**
   * The framework of the current editor, <code>null</code> if none.
   */
  private URL currentFrameworkURL;

  /**
   * Not instantiated from outside.
   */
  private ProjectEditingState() {
  }

  /**
   * @return The state of the current project.
   */
  public static ProjectEditingState getInstance() {
    return INSTANCE;
  }

  /**
   * @param rootURL A root resource, <code>null</code> for none.
   *
   * @return The key it is stored under.
   */
  private static String key(URL rootURL) {
    // A null root maps to the empty string, so all calls without a root share one entry.
    return rootURL != null ? rootURL.toExternalForm() : "";
  }

  /**
   * Makes a project the current one; the state kept for the previous project is dropped, and the
   * validation scenarios the project file associates with files go to {@link ScenarioManager}.
   *
   * @param projectURL The project (or scenarios) file.
   */
  public synchronized void load(URL projectURL) {
    // The maps are cleared only when the project changes, or when there is no current project yet.
    // Loading the same URL again keeps the stored choices but still re-reads the associations.
    URL current = ProjectEditingStateManager.getInstance().getProjectURL();
    if (current == null || !current.equals(projectURL)) {
      searchScopes.clear();
      workingSets.clear();
    }
    // The URL is recorded before the file is opened, so it becomes current even when the file
    // cannot be read.
    ProjectEditingStateManager.getInstance().setProjectURL(projectURL);
    OptionsMap stored = new OptionsMap(false, null);
    try (InputStream in = projectURL.openStream()) {
      stored.load(in);
      String[] entries = stored.getStringArrayProperty(ASSOCIATIONS_KEY);
      for (int i = 0; entries != null && i < entries.length; i++) {
        // Splitting on the last '=' lets the file part itself contain '='. Entries without '=' (eq
        // -1) or starting with it (eq 0) are skipped. Example: "doc/a.xml=Check,Test" gives the
        // file "doc/a.xml", resolved against the project URL, and the text "Check,Test" passed on
        // as one string.
        int eq = entries[i].lastIndexOf('=');
        if (eq > 0) {
          // new URL(projectURL, spec) resolves relative paths. A malformed one throws
          // MalformedURLException, an IOException caught below, which also skips the remaining
          // entries.
          ScenarioManager.getInstance().associate(new URL(projectURL, entries[i].substring(0, eq)), null,
              new ScenarioManager.Association(entries[i].substring(eq + 1), null, null));
        }
      }
    } catch (IOException e) {
      // A project file that cannot be read associates no scenario.
    }
  }

  /**
   * @param rootURL The root resource.
   * @param scope The search scope chosen for it.
   */
  public synchronized void setSearchScope(URL rootURL, int scope) {
    searchScopes.put(key(rootURL), scope);
  }

  /**
   * @param rootURL The root resource.
   * @param sets The working sets chosen for it, <code>null</code> for none.
   */
  public synchronized void setWorkingSets(URL rootURL, WorkingSetPO[] sets) {
    // Passing null removes the entry, after which getSearchReferencesScope passes null working
    // sets.
    if (sets != null) {
      workingSets.put(key(rootURL), sets);
    } else {
      workingSets.remove(key(rootURL));
    }
  }

  /**
   * @param rootURL The root resource.
   *
   * @return The search scope chosen for it, <code>null</code> if none was saved.
   */
  public synchronized SearchReferencesScopePO getSearchReferencesScope(URL rootURL) {
    Integer scope = searchScopes.get(key(rootURL));
    // Nothing is returned without a stored scope, even if working sets are stored for the root.
    // Example: scope 2 with no working sets gives SASearchReferencesScopePO(2, null).
    return scope != null ? new SASearchReferencesScopePO(scope, workingSets.get(key(rootURL))) : null;
  }

  /**
   * @return The framework of the current editor, <code>null</code> if none.
   */
  public synchronized URL getCurrentFrameworkURL() {
    return currentFrameworkURL;
  }

  /**
   * @param currentFrameworkURL The framework of the current editor, <code>null</code> if none.
   */
  public synchronized void setCurrentFrameworkURL(URL currentFrameworkURL) {
    this.currentFrameworkURL = currentFrameworkURL;
  }
}
