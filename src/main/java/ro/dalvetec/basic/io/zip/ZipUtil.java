/*
 * Extracts every entry of a zip archive into a folder, rebuilding the entry folders. Each entry's
 * resolved path is checked before anything is written, and the tracker is polled between entries.
 */
package ro.dalvetec.basic.io.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ro.dalvetec.io.ProgressTrackerInterface;

/**
 * Zip archive helpers.
 */
public final class ZipUtil {

  private ZipUtil() {
  }

  /**
   * Extracts an archive into a folder, keeping the folders of the entries.
   *
   * @param zip The archive.
   * @param targetDir The folder.
   * @param tracker Stops the extraction when canceled, may be <code>null</code>.
   *
   * @throws IOException If the archive cannot be read, a file cannot be written, or an entry
   * points outside the folder.
   */
  public static void unzip(File zip, File targetDir, ProgressTrackerInterface tracker) throws IOException {
    // The canonical form lets the containment check below compare both paths with '..' and links
    // resolved.
    File target = targetDir.getCanonicalFile();
    try (ZipFile zipFile = new ZipFile(zip)) {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      // Cancellation is checked only between entries; a canceled run returns normally and keeps
      // the files already extracted.
      while (entries.hasMoreElements() && (tracker == null || !tracker.isCanceled())) {
        ZipEntry entry = entries.nextElement();
        // A name such as '../x' resolves above the folder here and is rejected below before any
        // write.
        File file = new File(target, entry.getName()).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling folder whose name merely
        // begins with the target's name does not pass.
        if (!file.toPath().startsWith(target.toPath())) {
          throw new IOException("The archive entry is outside of the target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          // Parents are created because an archive need not hold folder entries ahead of their
          // files.
          file.getParentFile().mkdirs();
          try (InputStream in = zipFile.getInputStream(entry)) {
            // Files already in the folder are overwritten.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
