package ro.dalvetec.original.jre.security.util;

import java.io.File;
import java.io.IOException;

import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.Permission;

public class FilePermCompat {
  /**
   * Returns the input unchanged; no alternate path is added.
   */
  public static Permission newPermPlusAltPath(Permission input) {
    return input;
  }

  /**
   * Returns null for anything but a FilePermission, on path errors, or when no distinct alternate
   * exists.
   */
  public static Permission newPermUsingAltPath(Permission input) {
    if (input instanceof FilePermission) {
      final FilePermission fp = (FilePermission) input;
      String name = fp.getName();
      File file = new File(name);
      String altPath;
      try {
        if (!file.isAbsolute()) {
          // Relative path: the alternate form is the canonical absolute path.
          altPath = file.getCanonicalPath();
        } else {
          // Absolute path: the alternate form is the path relative to the current directory.
          altPath = new File(".").getCanonicalFile().toPath().relativize(file.toPath()).toString();
        }
      } catch (IOException | IllegalArgumentException e) {
        return null;
      }
      if (altPath.isEmpty() || altPath.equals(name)) {
        // No alternate name.
        return null;
      }
      return new FilePermission(altPath, fp.getActions());
    }
    return null;
  }
}
