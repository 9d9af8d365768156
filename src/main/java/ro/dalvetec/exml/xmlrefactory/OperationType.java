/*
 * Maps each kind of refactoring operation to the fixed origin it was started from, set per
 * constant in the constructor and read back through getOrigin.
 */
package ro.dalvetec.exml.xmlrefactory;

/**
 * The kind of refactoring operation, which tells where it was started from.
 */
public enum OperationType {
  /** An operation started from an editor. */
  DEFAULT(OperationOrigin.EDITOR),
  /** An operation started from the project view. */
  PROJECT(OperationOrigin.PROJECT_VIEW),
  /** An operation started from the DITA maps manager. */
  DITA_MAP(OperationOrigin.DITA_MAPS_MANAGER);

  /** Where the operation was started from. */
  private final OperationOrigin origin;

  /**
   * @param origin Where the operation was started from.
   */
  OperationType(OperationOrigin origin) {
    this.origin = origin;
  }

  /**
   * @return Where the operation was started from.
   */
  public OperationOrigin getOrigin() {
    return origin;
  }
}
