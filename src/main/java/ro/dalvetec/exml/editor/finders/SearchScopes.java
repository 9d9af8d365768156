/*
 * Lists the search scopes as enum constants, each tied to the int it is saved as, and maps a saved
 * int back to its constant.
 */
package ro.dalvetec.exml.editor.finders;

/**
 * The scopes the Search References and Rename actions can work in.
 */
public final class SearchScopes {

  /**
   * Not instantiated.
   */
  private SearchScopes() {
  }

  /**
   * A scope, with the value it is saved as.
   */
  public enum ScopeType {
    /** The current file. */
    SCOPE_CURRENT_FILE(0),
    /** The files of the project. */
    SCOPE_PROJECT(1),
    /** The files opened in editors. */
    SCOPE_OPENED_FILES(2),
    /** The files of chosen working sets. */
    SCOPE_WORKING_SETS(3);

    /**
     * The saved value.
     */
    private final int value;

    ScopeType(int value) {
      this.value = value;
    }

    /**
     * @return The saved value.
     */
    public int getValue() {
      return value;
    }

    /**
     * @param value A saved value.
     *
     * @return Its scope, <code>null</code> for an unknown value.
     */
    public static ScopeType fromValue(int value) {
      // A linear search over the constants; a value no constant has, such as 7, returns null, so
      // callers must handle a missing scope.
      for (ScopeType type : values()) {
        if (type.value == value) {
          return type;
        }
      }
      return null;
    }
  }
}
