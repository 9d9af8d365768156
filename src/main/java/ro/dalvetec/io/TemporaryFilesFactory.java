/*
 * Places the application's temporary files in a per-user folder under the system temporary folder,
 * creating the folder on demand. Two static switches shape this. Once confidential storage is
 * turned on, createTempFile uses a "private" subfolder limited to the owner, and
 * deleteOnExitOnDesktopApp stops marking files. Both creation methods end in File.createTempFile,
 * which gives each file a unique name.
 */
package ro.dalvetec.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Creates the temporary files of the application, in its own folder under the system
 * temporary folder.
 */
public class TemporaryFilesFactory {
  /**
   * The name of the application temporary folder.
   */
  private static final String TEMP_DIR_NAME = "dalvetec-editor-" + System.getProperty("user.name", "user");

  /**
   * <code>true</code> when confidential files are kept where only the user can read them.
   */
  private static volatile boolean storeConfidentialAsEncrypted;

  /**
   * <code>true</code> when the files are deleted when the program ends (desktop application).
   */
  private static volatile boolean desktopApp = true;

  /**
   * Private constructor.
   */
  private TemporaryFilesFactory() {
  }

  /**
   * @return The application folder for temporary files, created if needed.
   */
  public static File getOxygenTempDirectory() {
    // The folder is checked and made again on each call, so one removed while the program runs is
    // recreated by the next file request. The user name in its name gives each system user a
    // separate folder.
    File dir = new File(System.getProperty("java.io.tmpdir"), TEMP_DIR_NAME);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Confidential temporary files (the ones with document content) are from now on kept in a
   * folder that only the user may read. Used by servers where several users share the machine.
   */
  public static void storeConfidentialFilesAsEncrypted() {
    // No method sets these switches back, so the change is one-way for the rest of the process.
    storeConfidentialAsEncrypted = true;
    desktopApp = false;
  }

  /**
   * @return <code>true</code> when confidential files are protected.
   */
  public static boolean isStoringConfidentialFiles() {
    return storeConfidentialAsEncrypted;
  }

  /**
   * Creates a temporary file that may hold document content.
   *
   * @param prefix The name prefix (at least 3 characters are used).
   * @param suffix The name suffix, <code>null</code> for ".tmp".
   * @return The new empty file.
   * @throws IOException If it cannot be created.
   */
  public static File createTempFile(String prefix, String suffix) throws IOException {
    File dir = getOxygenTempDirectory();
    if (storeConfidentialAsEncrypted) {
      dir = new File(dir, "private");
      // The permissions are applied on every call, to a folder that already existed too. A folder
      // left with wider rights is narrowed to owner read, write and execute.
      if (dir.exists() || dir.mkdirs()) {
        try {
          Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwx------"));
        } catch (UnsupportedOperationException e) {
          // Not a POSIX file system.
        }
      }
    }
    return createNonConfidentialTempFile(prefix, suffix, dir);
  }

  /**
   * Creates a temporary file that holds nothing confidential.
   *
   * @param prefix The name prefix.
   * @param suffix The name suffix, <code>null</code> for ".tmp".
   * @param dir    The folder, <code>null</code> for the application temporary folder.
   * @return The new empty file.
   * @throws IOException If it cannot be created.
   */
  public static File createNonConfidentialTempFile(String prefix, String suffix, File dir) throws IOException {
    // File.createTempFile rejects a prefix shorter than 3 characters, so short prefixes are
    // padded: "ab" becomes "ab_" and "" becomes "___". A null suffix is passed on, and
    // File.createTempFile then uses ".tmp".
    String p = prefix == null ? "tmp" : prefix;
    while (p.length() < 3) {
      p += "_";
    }
    return File.createTempFile(p, suffix, dir != null ? dir : getOxygenTempDirectory());
  }

  /**
   * Marks a file for deletion when the program ends, in the desktop application (a server
   * deletes its files itself).
   *
   * @param file The file.
   */
  public static void deleteOnExitOnDesktopApp(File file) {
    // deleteOnExit deletes the file only when the virtual machine ends normally. A null file is
    // ignored.
    if (desktopApp && file != null) {
      file.deleteOnExit();
    }
  }
}
