package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.xmleditor.scope.ResourceScope;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourcesProvider;

/**
 * Creates the providers of the resources in a search or refactoring scope.
 */
public interface ScopeResult {

  /**
   * @param scope The scope.
   * @param scopeName The resource the scope is computed from (the current editor location),
   * <code>null</code> if none.
   * @param editorManager The editors, for the opened resources.
   * @param includeNotSaved <code>true</code> to give the content of the opened editors instead
   * of the saved one.
   *
   * @return The resources provider, <code>null</code> if the scope has none.
   */
  ResourcesProvider createResourcesProvider(ResourceScope scope, String scopeName,
      EditorManager2 editorManager, boolean includeNotSaved);
}
