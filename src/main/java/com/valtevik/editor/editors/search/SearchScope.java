/*
 * Holds the settings of a search or refactoring run: the scope type, the working sets, a file name
 * pattern and whether only known XML files are included. All four are fixed at construction and
 * returned as given; the working set list is stored as passed in.
 */
package com.valtevik.editor.editors.search;

import java.util.List;

import ro.dalvetec.exml.editor.xmleditor.scope.ResourceScope;
import ro.dalvetec.exml.resources.ScopeType;

/**
 * The resources of a search or refactoring: a scope, the working sets of the working sets scope,
 * a file name pattern and the "known XML files only" flag.
 */
public class SearchScope implements ResourceScope {

  /** The scope. */
  private final ScopeType scopeType;
  /** The working sets, <code>null</code> for the other scopes. */
  private final List<String> workingSets;
  /** The file name pattern, <code>null</code> for all. */
  private final String filterPattern;
  /** <code>true</code> for only the known XML files. */
  private final boolean onlyXMLFiles;

  /**
   * Constructor.
   *
   * @param scopeType The scope.
   * @param workingSets The working sets, <code>null</code> for the other scopes.
   * @param filterPattern The file name pattern, <code>null</code> for all.
   * @param onlyXMLFiles <code>true</code> for only the known XML files.
   */
  public SearchScope(ScopeType scopeType, List<String> workingSets, String filterPattern, boolean onlyXMLFiles) {
    this.scopeType = scopeType;
    // The list is expected only for the working sets scope, and is null for every other scope.
    this.workingSets = workingSets;
    this.filterPattern = filterPattern;
    this.onlyXMLFiles = onlyXMLFiles;
  }

  @Override
  public ScopeType getScopeType() {
    return scopeType;
  }

  /**
   * @return The working sets, <code>null</code> for the other scopes.
   */
  public List<String> getWorkingSets() {
    // Returns the same list instance that was passed to the constructor.
    return workingSets;
  }

  @Override
  public String getFilterPattern() {
    return filterPattern;
  }

  @Override
  public boolean isOnlyXMLFiles() {
    return onlyXMLFiles;
  }
}
