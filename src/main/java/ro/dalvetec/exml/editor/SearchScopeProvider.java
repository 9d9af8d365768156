/*
 * Stores and restores the search scope chosen for each root URL, with the shared project editing
 * state as the store. Saving records the scope value and then the working sets, and reading falls
 * back to a project-wide scope when nothing was stored for that root. One instance is created
 * lazily and reused, and getScopeFinder returns null until setScopeFinder is called.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;
import java.util.List;

import ro.dalvetec.exml.editor.finders.SASearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.WorkingSetPO;
import ro.dalvetec.exml.editor.finders.WorkingSetScopeRequest;
import ro.dalvetec.exml.editor.finders.SearchScopes;
import ro.dalvetec.exml.editor.finders.SearchScopeRequest;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingState;

public class SearchScopeProvider extends SearchScopeProviderBase {
  private static SearchScopeProvider instance;

  private EditorManager2 scopeFinder;

  /**
   * @return the instance
   */
  public static SearchScopeProvider getInstance() {
    // The instance is created on the first call, and later calls return that same object.
    if (instance == null) {
      instance = new SearchScopeProvider();
    }
    return instance;
  }

  @Override
  public void saveSearchScope(URL rootURL, SearchScopeRequest searchScope) {
    ProjectEditingState.getInstance().setSearchScope(rootURL, searchScope.getScope());
    //Read the working set IDs
    List<WorkingSetPO> wsPos = ((WorkingSetScopeRequest) searchScope).getWorkingSets();
    WorkingSetPO[] workingSetsArray = null;
    // A null working-set list is stored as a null array, not an empty one.
    if(wsPos != null) {
      workingSetsArray = wsPos.toArray(new WorkingSetPO[0]);
    }
    ProjectEditingState.getInstance().setWorkingSets(rootURL, workingSetsArray);
  }

  @Override
  public SearchReferencesScopePO getSearchScope(URL rootURL) {
    SearchReferencesScopePO toReturn = ProjectEditingState.getInstance().getSearchReferencesScope(rootURL);
    // When no scope was stored for this root, a project scope is returned with no working sets.
    if (toReturn == null) {
      toReturn = new SASearchReferencesScopePO(
          SearchScopes.ScopeType.SCOPE_PROJECT.getValue(),
          null);
    }
    return toReturn;
  }

  @Override
  public boolean isSupported(String editorID) {
    // Every editor ID is accepted.
    return true;
  }

  @Override
  protected EditorManager2 getScopeFinder() {
    return scopeFinder;
  }

  /**
   * Sets the scope finder.
   * 
   * @param scopeFinder Scope finder.
   */
  public void setScopeFinder(EditorManager2 scopeFinder) {
    this.scopeFinder = scopeFinder;
  }

  @Override
  protected ScopeResult getScopeResult() {
    return ScopeResultSupport.createScopeResult();
  }
}
