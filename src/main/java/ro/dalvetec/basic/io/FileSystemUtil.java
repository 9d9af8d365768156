/*
 * Static helpers over java.io.File and java.nio.file. They copy, move and delete files and
 * folders, list folder trees, test writability and build relative paths and file names. Folder
 * copying and deletion recurse through the same methods, and copyFile goes through
 * copyInputStreamToOutputStream, which closes both streams.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import ro.dalvetec.io.TemporaryFilesFactory;

/**
 * File system operations: copying, deleting, listing folders, relative paths.
 */
public class FileSystemUtil {
  /**
   * Private constructor.
   */
  private FileSystemUtil() {
  }

  /**
   * @return The application folder for temporary files.
   */
  public static File getOxygenTempDirectory() {
    return TemporaryFilesFactory.getOxygenTempDirectory();
  }

  /**
   * Deletes a file, or a folder with all it holds.
   *
   * @param file The file or folder.
   * @return <code>true</code> if all was deleted.
   */
  public static boolean deleteRecursivelly(File file) {
    // A null or missing file counts as already deleted, so calling this twice returns true both
    // times.
    if (file == null || !file.exists()) {
      return true;
    }
    boolean ok = true;
    // Links are deleted, not followed.
    if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
      // listFiles returns null when the folder cannot be read; the folder delete below is still
      // attempted.
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          // Children go first because File.delete refuses a non-empty folder. A failed child does
          // not stop the others; it only turns the result false.
          ok &= deleteRecursivelly(child);
        }
      }
    }
    // The folder delete runs even when a child failed, because delete() is evaluated before ok.
    return file.delete() && ok;
  }

  /**
   * Checks whether a file can be written: an existing file must be writable, a new one needs
   * its nearest existing folder to be writable.
   *
   * @param file The file.
   * @return <code>true</code> if it can be written.
   */
  public static boolean canWrite(File file) {
    if (file == null) {
      return false;
    }
    if (file.exists()) {
      return file.canWrite();
    }
    // Walks up to the nearest existing folder. For "/a/b/c.txt" with "/a" present but "/a/b"
    // missing, the answer is whether "/a" is writable; a path with no existing ancestor gives
    // false.
    File parent = file.getAbsoluteFile().getParentFile();
    while (parent != null && !parent.exists()) {
      parent = parent.getParentFile();
    }
    return parent != null && parent.canWrite();
  }

  /**
   * Copies a file, replacing the destination.
   *
   * @param from          The source file.
   * @param to            The destination file.
   * @param createFolders <code>true</code> to create the folder of the destination if needed.
   * @throws IOException If copying fails.
   */
  public static void copyFile(File from, File to, boolean createFolders) throws IOException {
    if (createFolders) {
      File parent = to.getAbsoluteFile().getParentFile();
      // mkdirs also creates missing grandparents; the exists check avoids treating an existing
      // folder as a failure, since mkdirs returns false then.
      if (parent != null && !parent.exists() && !parent.mkdirs()) {
        throw new IOException("Cannot create the folder " + parent);
      }
    }
    // Through streams, so that archive entries (java.io.File subclasses) can be copied too.
    copyInputStreamToOutputStream(new FileInputStream(from), new FileOutputStream(to), true);
    // Runs after both streams are closed, so the last write cannot move the time set here.
    to.setLastModified(from.lastModified());
  }

  /**
   * Copies a folder.
   *
   * @param from      The source folder.
   * @param to        The destination folder, created if needed.
   * @param recursive <code>true</code> to copy the sub-folders too.
   * @param overwrite <code>true</code> to replace files that exist in the destination.
   * @throws IOException If copying fails.
   */
  public static void copyDir(File from, File to, boolean recursive, boolean overwrite) throws IOException {
    // The destination is created before listing, so an empty source still yields an empty
    // destination folder.
    if (!to.exists() && !to.mkdirs()) {
      throw new IOException("Cannot create the folder " + to);
    }
    File[] children = from.listFiles();
    if (children == null) {
      throw new IOException("Cannot list the folder " + from);
    }
    for (File child : children) {
      File target = new File(to, child.getName());
      if (child.isDirectory()) {
        // Without recursive, sub-folders are skipped entirely, not even created empty.
        if (recursive) {
          copyDir(child, target, true, overwrite);
        }
      } else if (overwrite || !target.exists()) {
        // REPLACE_EXISTING serves the overwrite case, and COPY_ATTRIBUTES keeps attributes such as
        // the last modification time.
        Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  /**
   * Copies a stream into another. The input stream is always closed.
   *
   * @param in          The input.
   * @param out         The output.
   * @param closeOutput <code>true</code> to close the output at the end.
   * @throws IOException If copying fails.
   */
  public static void copyInputStreamToOutputStream(InputStream in, OutputStream out, boolean closeOutput)
      throws IOException {
    try {
      byte[] buf = new byte[16384];
      int n;
      while ((n = in.read(buf)) != -1) {
        // Writes only the n bytes just read, since a read may fill the buffer only partly.
        out.write(buf, 0, n);
      }
      // Flushed before any close, so a caller that keeps the output open (closeOutput false) still
      // gets all data pushed through buffering.
      out.flush();
    } finally {
      // The nested finally still closes the output when closing the input throws.
      try {
        in.close();
      } finally {
        if (closeOutput) {
          out.close();
        }
      }
    }
  }

  /**
   * Renames a file, moving it over an existing destination.
   *
   * @param from The file.
   * @param to   The new file.
   * @throws IOException If it cannot be renamed.
   */
  public static void renameFileTo(File from, File to) throws IOException {
    // Files.move throws with the reason when it fails, and REPLACE_EXISTING lets it replace an
    // existing destination file.
    Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Gets the path of a file relative to a folder, with '/' separators.
   *
   * @param baseDir The folder path.
   * @param path    The file path.
   * @return The relative path, or the path itself when it is not inside the folder.
   */
  public static String getRelativePath(String baseDir, String path) {
    // Both sides switch to '/' first, so backslash and forward-slash spellings of the same path
    // match.
    String base = baseDir.replace('\\', '/');
    String p = path.replace('\\', '/');
    // The trailing '/' keeps siblings apart. Base "C:/dir" becomes "C:/dir/", so "C:/dirx/a.xml"
    // does not match while "C:/dir/sub/a.xml" gives "sub/a.xml".
    if (!base.endsWith("/")) {
      base += "/";
    }
    if (p.startsWith(base)) {
      return p.substring(base.length());
    }
    if (p.equals(base.substring(0, base.length() - 1))) {
      return "";
    }
    return p;
  }

  /**
   * @param ancestor A folder.
   * @param file     A file.
   * @return <code>true</code> if the file is the folder or lies inside it.
   */
  public static boolean isAncestor(File ancestor, File file) {
    if (ancestor == null || file == null) {
      return false;
    }
    File a = ancestor.getAbsoluteFile();
    // Walks up from the file through its parents. File.equals compares path names, so "..", links
    // and differently spelled paths are not resolved to the same folder.
    for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
      if (f.equals(a)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lists the files accepted by a filter in folders and their sub-folders. The filter is also
   * asked about the sub-folders: only accepted ones are entered.
   *
   * @param roots          The folders (or files) to start from.
   * @param includeFolders <code>true</code> to add the accepted folders to the result too.
   * @param filter         The filter, <code>null</code> to accept all.
   * @param result         Receives the files.
   */
  public static void listRecursively(File[] roots, boolean includeFolders, FileFilter filter, List<File> result) {
    if (roots == null) {
      return;
    }
    for (File f : roots) {
      // The filter sees the roots and every folder before it is entered, so a rejected folder
      // hides its whole subtree.
      if (filter != null && !filter.accept(f)) {
        continue;
      }
      if (f.isDirectory()) {
        if (includeFolders) {
          result.add(f);
        }
        // An unreadable folder lists as null, which the null check at the top turns into nothing
        // added.
        listRecursively(f.listFiles(), includeFolders, filter, result);
      } else if (f.isFile()) {
        result.add(f);
      }
    }
  }

  /**
   * Makes a file name from a text by replacing the characters file systems do not allow.
   *
   * @param text         The text.
   * @param replaceSpaces <code>true</code> to replace the spaces too.
   * @return The file name, "_" for an empty text.
   */
  public static String proposeValidFileName(String text, boolean replaceSpaces) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Control characters below 32 and the reserved characters become '_', and with replaceSpaces
      // every whitespace does too: "a:b c" gives "a_b_c".
      if (c < 32 || "\\/:*?\"<>|".indexOf(c) != -1 || (replaceSpaces && Character.isWhitespace(c))) {
        sb.append('_');
      } else {
        sb.append(c);
      }
    }
    String result = sb.toString();
    // Names may not end with dots or spaces on Windows.
    while (result.endsWith(".") || result.endsWith(" ")) {
      result = result.substring(0, result.length() - 1);
    }
    // A text made only of dots and spaces, such as "...", strips to nothing and also falls back to
    // "_".
    return result.isEmpty() ? "_" : result;
  }
}
