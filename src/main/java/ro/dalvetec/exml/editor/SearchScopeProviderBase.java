/*
 * Base class of the search scope providers. Subclasses store and return the scope chosen for each
 * root resource, say which editors support scoped search, and supply the editors and the scope
 * result. createResourcesProvider joins those last two to give the resources of a scope.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchScopeRequest;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourceScope;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourcesProvider;

/**
 * Remembers the scope chosen for searching references from each root resource, and gives the
 * resources of a scope.
 */
public abstract class SearchScopeProviderBase {

  /**
   * Remembers the scope chosen for a root resource.
   *
   * @param rootURL The root resource.
   * @param searchScope The chosen scope.
   */
  public abstract void saveSearchScope(URL rootURL, SearchScopeRequest searchScope);

  /**
   * @param rootURL The root resource.
   *
   * @return The scope chosen for it, or the default one.
   */
  public abstract SearchReferencesScopePO getSearchScope(URL rootURL);

  /**
   * @param editorID An editor type.
   *
   * @return <code>true</code> if the editor can search references in a scope.
   */
  public abstract boolean isSupported(String editorID);

  /**
   * @return The editors, for the opened resources.
   */
  protected abstract EditorManager2 getScopeFinder();

  /**
   * @return Creates the resource providers of the scopes.
   */
  protected abstract ScopeResult getScopeResult();

  /**
   * @param scope A scope.
   * @param scopeName The resource the scope is computed from, <code>null</code> if none.
   *
   * @return The provider of the resources in the scope, <code>null</code> if there are none.
   */
  public ResourcesProvider createResourcesProvider(ResourceScope scope, String scopeName) {
    // Passes true for includeNotSaved, asking for the opened editors' current content. Whether
    // that is honored depends on the ScopeResult that the subclass returns.
    return getScopeResult().createResourcesProvider(scope, scopeName, getScopeFinder(), true);
  }
}
