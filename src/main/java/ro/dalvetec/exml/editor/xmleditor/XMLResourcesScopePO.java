/*
 * Stored, cloneable settings for where the XML refactoring operations look: scope id, working
 * sets, file name filter and three flags. The scope is kept as its string id and turned back into
 * a ScopeType on read, with PROJECT as the fallback. Only the scope, the working sets and the
 * filter have setters; the three flags are fixed at construction.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.resources.ScopeType;
import ro.dalvetec.options.PersistentObject;

/**
 * The stored scope of the XML refactoring operations: the scope id, the working sets, the file
 * filter, and the "known XML files only", "include archives" and "all descendants" flags.
 */
public class XMLResourcesScopePO implements PersistentObject {

  /** The scope id. */
  private String scope;
  /** The working sets, may be <code>null</code>. */
  private String[] selectedWorkingSets;
  /** <code>true</code> for only the known XML files. */
  private boolean onlyXMLFiles;
  /** <code>true</code> to look inside archives. */
  private boolean includeArchives;
  /** The file name pattern. */
  private String filterPattern;
  /** <code>true</code> to include all the descendants of the DITA map references. */
  private boolean includeAllDescendants;

  /**
   * Constructor for the options storage.
   */
  public XMLResourcesScopePO() {
    // The values used when nothing else is given: project scope, no working sets, no filter and
    // all flags off.
    this(ScopeType.PROJECT.getId(), null, false, false, null, false);
  }

  /**
   * Constructor.
   *
   * @param scope The scope id.
   * @param selectedWorkingSets The working sets, may be <code>null</code>.
   * @param onlyXMLFiles <code>true</code> for only the known XML files.
   * @param includeArchives <code>true</code> to look inside archives.
   * @param filterPattern The file name pattern.
   * @param includeAllDescendants <code>true</code> to include all the descendants.
   */
  public XMLResourcesScopePO(String scope, String[] selectedWorkingSets, boolean onlyXMLFiles,
      boolean includeArchives, String filterPattern, boolean includeAllDescendants) {
    this.scope = scope;
    this.selectedWorkingSets = selectedWorkingSets;
    this.onlyXMLFiles = onlyXMLFiles;
    this.includeArchives = includeArchives;
    this.filterPattern = filterPattern;
    this.includeAllDescendants = includeAllDescendants;
  }

  /**
   * @return The scope, PROJECT for an unknown id.
   */
  public ScopeType getScopeEnum() {
    // A null id skips the lookup; both it and a null answer from fromId end in PROJECT, so callers
    // always get a scope.
    ScopeType t = scope != null ? ScopeType.fromId(scope) : null;
    return t != null ? t : ScopeType.PROJECT;
  }

  /**
   * @param scope The scope.
   */
  public void setScope(ScopeType scope) {
    // Only the id is stored; a null argument throws NullPointerException on getId.
    this.scope = scope.getId();
  }

  /**
   * @return The working sets, may be <code>null</code>.
   */
  public String[] getSelectedWorkingSets() {
    // The array itself is returned, so changes made by the caller alter this object.
    return selectedWorkingSets;
  }

  /**
   * @param selectedWorkingSets The working sets.
   */
  public void setSelectedWorkingSets(String[] selectedWorkingSets) {
    this.selectedWorkingSets = selectedWorkingSets;
  }

  /**
   * @return <code>true</code> for only the known XML files.
   */
  public boolean isOnlyXMLFiles() {
    return onlyXMLFiles;
  }

  /**
   * @return <code>true</code> to look inside archives.
   */
  public boolean isIncludeArchives() {
    return includeArchives;
  }

  /**
   * @return The file name pattern.
   */
  public String getFilterPattern() {
    return filterPattern;
  }

  /**
   * @param filterPattern The file name pattern.
   */
  public void setFilterPattern(String filterPattern) {
    this.filterPattern = filterPattern;
  }

  /**
   * @return <code>true</code> to include all the descendants.
   */
  public boolean isIncludeAllDescendants() {
    return includeAllDescendants;
  }

  @Override
  public Object clone() {
    try {
      // super.clone copies every field shallowly; Strings and booleans can be shared, but the
      // array would be shared too.
      XMLResourcesScopePO copy = (XMLResourcesScopePO) super.clone();
      // Copying the array keeps edits to the copy's working sets from reaching the original; the
      // String elements are still shared.
      copy.selectedWorkingSets = selectedWorkingSets != null ? selectedWorkingSets.clone() : null;
      return copy;
    } catch (CloneNotSupportedException e) {
      // The checked exception is rethrown unchecked, so callers of clone need no handler.
      throw new IllegalStateException(e);
    }
  }
}
