/*
 * Carries out one entry of a 3-way directory comparison on the first directory. applyMerge turns
 * the file URLs into files, then by status copies the second entry over the first (recursively for
 * directories), deletes the first entry, or writes the line merge of base, first and second. A
 * ".bak" copy and created parent directories follow the options, and the changed first-directory
 * file is reported in changedFiles. Files are read and written as ISO-8859-1 so their bytes
 * survive the merge.
 */
package ro.dalvetec.diff.merge;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import ro.dalvetec.ui.ProgressListener;

/**
 * Applies the incoming changes of a 3-way directory comparison to the first directory.
 */
public final class MergeEngine {

  private MergeEngine() {
  }

  /**
   * Applies one difference to the first directory: an entry added to or modified in the second
   * directory is copied over, one deleted from the second is deleted, and a mergeable change
   * gets the line-merged content of the two versions. Other statuses change nothing.
   *
   * @param diff The difference.
   * @param options How the merge is applied.
   * @param progressListener Tells if the operation was cancelled; may be <code>null</code>.
   * @param changedFiles Receives the files of the first directory that were changed; may be
   *          <code>null</code>.
   * @throws IOException If the change could not be applied.
   */
  public static void applyMerge(MergeDiff diff, MergeOptions options, ProgressListener progressListener,
      List<File> changedFiles) throws IOException {
    // A cancelled operation changes nothing and reports no file.
    if (progressListener != null && progressListener.isCancelled()) {
      return;
    }
    // Both locations are converted before the status is looked at, so a location that is not a
    // file URL fails with IOException even for a status that would change nothing.
    File first = toFile(diff.getFirstUrl());
    File second = toFile(diff.getSecondUrl());
    switch (diff.getStatusCode()) {
      case 2:
      case 8:
        // Only an existing regular file is backed up; a directory or a missing entry is replaced
        // without a copy.
        if (options.isBackupFiles() && first.isFile()) {
          backup(first);
        }
        copy(second.toPath(), first.toPath(), options.isCreateParentDirs());
        break;
      case 4:
        if (options.isBackupFiles() && first.isFile()) {
          backup(first);
        }
        delete(first.toPath());
        break;
      case 12:
        File base = toFile(diff.getBaseUrl());
        // The three texts are read before anything is written, and a conflict throws before the
        // backup, so a failed merge leaves the first file as it was.
        String merged = LineMerge.merge(read(base), read(first), read(second));
        if (merged == null) {
          throw new IOException("The changes of " + second + " conflict with those of " + first);
        }
        if (options.isBackupFiles()) {
          backup(first);
        }
        Files.write(first.toPath(), merged.getBytes(StandardCharsets.ISO_8859_1));
        break;
      // Statuses other than 2, 4, 8 and 12 return here, before changedFiles is updated.
      default:
        return;
    }
    if (changedFiles != null) {
      changedFiles.add(first);
    }
  }

  /**
   * Reads a file keeping each byte as one character, so merged text is written back unchanged.
   */
  static String read(File file) throws IOException {
    // ISO-8859-1 maps each byte to one char and back, and the merge splits only on '\n', so
    // multi-byte encodings such as UTF-8 pass through unchanged.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
  }

  private static File toFile(URL url) throws IOException {
    try {
      return new File(url.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException("Not a file location: " + url, e);
    }
  }

  private static void backup(File file) throws IOException {
    // The copy sits next to the file with ".bak" appended to the whole name ("a.xml" gives
    // "a.xml.bak") and replaces an earlier backup.
    Files.copy(file.toPath(), new File(file.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  private static void copy(Path from, Path to, boolean createParents) throws IOException {
    if (createParents && to.getParent() != null) {
      Files.createDirectories(to.getParent());
    }
    if (Files.isDirectory(from)) {
      // Files.walk lists a directory before its content, so each target directory exists before
      // its files are copied; the relative path is resolved as a string under the target.
      try (Stream<Path> walk = Files.walk(from)) {
        for (Path p : (Iterable<Path>) walk::iterator) {
          Path target = to.resolve(from.relativize(p).toString());
          if (Files.isDirectory(p)) {
            Files.createDirectories(target);
          } else {
            Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
          }
        }
      }
    } else {
      Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
  }

  private static void delete(Path path) throws IOException {
    if (!Files.exists(path)) {
      return;
    }
    try (Stream<Path> walk = Files.walk(path)) {
      // Reverse order puts the paths inside a directory before the directory itself, so each
      // directory is already empty when Files.delete reaches it.
      for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(p);
      }
    }
  }
}
