/*
 * Lists the sets of resources that an operation such as a refactoring or a search can run on, each
 * with a string id under which it is stored in the options. fromId turns a stored id back into a
 * constant, so each id must stay unique and unchanged for stored values to keep resolving.
 */
package ro.dalvetec.exml.resources;

/**
 * The sets of resources an operation (refactoring, search) can run on.
 */
public enum ScopeType {
  /** The current file. */
  CURRENT_FILE("current.file"),
  /** The enclosing project. */
  PROJECT("project"),
  /** The resources selected in the project or workspace. */
  PROJECT_SELECTION("project.selection"),
  /** The resources referenced by the current DITA map. */
  CURRENT_DITA_MAP_REFERENCED_RESOURCES("current.dita.map.referenced.resources"),
  /** The resources referenced by the current DITA map, and all their descendants. */
  CURRENT_DITA_MAP_REFERENCED_RESOURCES_AND_ALL_DESCENDANTS("current.dita.map.referenced.resources.and.all.descendants"),
  /** The whole hierarchy of the current DITA map. */
  CURRENT_DITA_MAP("current.dita.map"),
  /** The opened archives. */
  OPENED_ARCHIVE("opened.archive"),
  /** All the opened files. */
  OPENED_FILES("opened.files"),
  /** Working sets. */
  WORKING_SETS("working.sets");

  /** The id stored in the options. */
  private final String id;

  /**
   * @param id The id stored in the options.
   */
  ScopeType(String id) {
    // The id is what is persisted, so renaming a constant keeps stored options valid but changing
    // its id does not.
    this.id = id;
  }

  /**
   * @return The id stored in the options.
   */
  public String getId() {
    return id;
  }

  /**
   * @param id An id.
   * @return The scope of the id, <code>null</code> for an unknown id.
   */
  public static ScopeType fromId(String id) {
    for (ScopeType t : values()) {
      // A null id matches nothing, because equals is called on each constant's id with the
      // argument; null and unknown ids both give null, so callers must handle a missing scope.
      if (t.id.equals(id)) {
        return t;
      }
    }
    return null;
  }
}
