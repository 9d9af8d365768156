/*
 * Marks a parameter value as a location and records whether it names a file, a folder, either of
 * them, or a URL. The edit mask goes to ValueHolder unchanged, and the path type is fixed at
 * construction.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters.values;

/**
 * The value of a parameter that is a location, chosen with a file or folder browser or typed
 * as a URL.
 */
public class PathParameterValue extends ValueHolder {

  /**
   * The kinds of locations.
   */
  public enum PathType {
    /** A file. */
    FILE,
    /** A folder. */
    DIR,
    /** A file or a folder. */
    FILE_OR_DIR,
    /** A URL. */
    URL
  }

  /**
   * The kind of location.
   */
  private final PathType pathType;

  /**
   * @param pathType The kind of location.
   * @param editMask The edit mask flags.
   */
  public PathParameterValue(PathType pathType, int editMask) {
    super(editMask);
    this.pathType = pathType;
  }

  /**
   * @return The kind of location.
   */
  public PathType getPathType() {
    return pathType;
  }
}
