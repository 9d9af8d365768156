package ro.dalvetec.exml.xmlrefactory;

/**
 * Where a refactoring operation was started from.
 */
public enum OperationOrigin {
  /** From an editor or the main menu. */
  EDITOR,
  /** From the project view. */
  PROJECT_VIEW,
  /** From the DITA maps manager. */
  DITA_MAPS_MANAGER
}
