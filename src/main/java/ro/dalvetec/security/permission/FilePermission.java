/*
 * Wraps java.io.FilePermission, which matches paths and actions for implies.
 */
package ro.dalvetec.security.permission;

/**
 * Access to a file or a folder: "read", "write", "execute", "delete", "readlink" ("-" ending a path stands for all under it, "<<ALL FILES>>" for all files).
 */
public final class FilePermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param path The target.
   * @param actions The actions.
   */
  public FilePermission(String path, String actions) {
    // java.io.FilePermission rejects null or unknown actions with IllegalArgumentException, which
    // createPermission in PolicyFile catches, leaving the entry out.
    super(path, new java.io.FilePermission(path, actions));
  }
}
