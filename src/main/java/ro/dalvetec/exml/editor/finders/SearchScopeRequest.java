package ro.dalvetec.exml.editor.finders;

/**
 * The scope the user chose in the search scope dialog.
 */
public interface SearchScopeRequest {

  /**
   * @return The scope value, one of the {@link SearchScopes.ScopeType} values.
   */
  int getScope();
}
