package ro.dalvetec.exml.editor.projecteditingstate;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.exml.editor.finders.SASearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.WorkingSetPO;

/**
 * The editing state kept for the current project: the search scope chosen for each root
 * resource, its working sets, and the framework of the current editor.
 */
public class ProjectEditingState {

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
    return rootURL != null ? rootURL.toExternalForm() : "";
  }

  /**
   * Makes a project the current one; the state kept for the previous project is dropped.
   *
   * @param projectURL The project (or scenarios) file.
   */
  public synchronized void load(URL projectURL) {
    URL current = ProjectEditingStateManager.getInstance().getProjectURL();
    if (current == null || !current.equals(projectURL)) {
      searchScopes.clear();
      workingSets.clear();
    }
    ProjectEditingStateManager.getInstance().setProjectURL(projectURL);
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
