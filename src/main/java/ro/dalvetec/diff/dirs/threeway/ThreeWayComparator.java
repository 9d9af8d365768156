/*
 * Gives every file path found under the first, second or base directory a three-way status and a
 * merge result code. compare gathers the sorted union of relative paths and looks each one up in
 * all three trees. status compares contents through TwoWayComparator.filesEqual and tries a line
 * merge when both sides changed, and resultCode maps the status. A volatile flag lets cancel,
 * called from another thread, stop the loop between files.
 */
package ro.dalvetec.diff.dirs.threeway;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.merge.LineMerge;
import ro.dalvetec.diff.merge.MergeDiff;
import ro.dalvetec.diff.ui.copy.ComparisonCallback;
import ro.dalvetec.diff.ui.copy.TwoWayComparator;

/**
 * Compares two directories against a common base directory and gives, for every file found in
 * any of them, a {@link MergeDiff} with its 3-way status and merge resolution.
 */
public class ThreeWayComparator {

  /**
   * Set to stop a running comparison.
   */
  private volatile boolean cancelled;

  /**
   * Stops the running comparison.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Compares the first and second directories against the base.
   *
   * @param first The first directory (the one a merge updates).
   * @param second The second directory (the incoming changes).
   * @param base The base directory.
   * @param filter The filter of the compared entries, or <code>null</code>.
   * @param mode The comparison mode: 0 content, 1 binary, 2 timestamp.
   * @param callback Told about each compared file, or <code>null</code>.
   * @param diffInfo The diff options used by the content mode.
   * @return One difference per file, in path order, unmodified files included (status 0).
   * @throws InterruptedException If the comparison was cancelled.
   */
  public List<MergeDiff> compare(File first, File second, File base, FileFilter filter, int mode,
      ComparisonCallback callback, DiffInfo diffInfo) throws InterruptedException {
    // The flag is reset here, so a cancel issued before compare starts has no effect.
    cancelled = false;
    // The TreeSet merges the three trees' paths without duplicates and in sorted order, which
    // gives the result its path order.
    TreeSet<String> paths = new TreeSet<>();
    collect(first, "", filter, paths);
    collect(second, "", filter, paths);
    collect(base, "", filter, paths);
    List<MergeDiff> result = new ArrayList<>();
    for (String path : paths) {
      // Checked once per path, before the callback; cancelling throws, and the differences
      // gathered so far are discarded.
      if (cancelled || Thread.currentThread().isInterrupted()) {
        throw new InterruptedException("Comparison cancelled");
      }
      if (callback != null) {
        callback.onEntry();
      }
      File f1 = new File(first, path);
      File f2 = new File(second, path);
      File fb = new File(base, path);
      // A path that is a directory or is absent in a tree counts as missing there.
      byte status = status(f1.isFile() ? f1 : null, f2.isFile() ? f2 : null, fb.isFile() ? fb : null,
          mode, diffInfo);
      result.add(new MergeDiff(url(f1), url(f2), url(fb), status, resultCode(status)));
    }
    return result;
  }

  /**
   * Computes the 3-way status of a file.
   *
   * @param f1 The file in the first directory, <code>null</code> if missing.
   * @param f2 The file in the second directory, <code>null</code> if missing.
   * @param fb The file in the base directory, <code>null</code> if missing.
   * @param mode The comparison mode.
   * @param info The diff options.
   * @return The status code (see {@link MergeDiff}).
   */
  static byte status(File f1, File f2, File fb, int mode, DiffInfo info) {
    // Without a base, 1 means only the first has the file and 2 only the second; two present files
    // give 0 when equal and 11 otherwise.
    if (fb == null) {
      if (f1 != null && f2 == null) {
        return 1;
      }
      if (f1 == null && f2 != null) {
        return 2;
      }
      return TwoWayComparator.filesEqual(f1, f2, mode, info) ? (byte) 0 : (byte) 11;
    }
    // With a base, 5 means both sides deleted the file. 3 or 6 means only the first deleted it
    // while the second kept it or changed it, and 4 or 10 is the mirror case.
    if (f1 == null && f2 == null) {
      return 5;
    }
    if (f1 == null) {
      return TwoWayComparator.filesEqual(f2, fb, mode, info) ? (byte) 3 : (byte) 6;
    }
    if (f2 == null) {
      return TwoWayComparator.filesEqual(f1, fb, mode, info) ? (byte) 4 : (byte) 10;
    }
    boolean m1 = !TwoWayComparator.filesEqual(f1, fb, mode, info);
    boolean m2 = !TwoWayComparator.filesEqual(f2, fb, mode, info);
    if (!m1 && !m2) {
      return 0;
    }
    // At least one side changed here: 7 is a change in the first only and 8 in the second only.
    // The later !m1 test is reached only when m2 is true.
    if (m1 && !m2) {
      return 7;
    }
    if (!m1) {
      return 8;
    }
    // Identical edits on both sides count as unmodified; otherwise the status is 12 if a line
    // merge succeeds and 9 if it does not.
    if (TwoWayComparator.filesEqual(f1, f2, mode, info)) {
      return 0;
    }
    return mergeable(f1, f2, fb) ? (byte) 12 : (byte) 9;
  }

  /**
   * @return The result code of a status: incoming changes (2, 4, 8, 12) can be merged,
   *         conflicts (6, 9, 10, 11) cannot, the rest need nothing.
   */
  static byte resultCode(byte status) {
    // The codes are grouped from the first directory's view, since the merge updates it. Changes
    // that came only from the second are applied. Changes made only in the first (1, 3, 7), or on
    // neither side, need nothing.
    switch (status) {
      case 2:
      case 4:
      case 8:
      case 12:
        return MergeDiff.RESULT_APPLY;
      case 6:
      case 9:
      case 10:
      case 11:
        return MergeDiff.RESULT_CONFLICT;
      default:
        return MergeDiff.RESULT_NONE;
    }
  }

  /**
   * @return <code>true</code> if the text changes of both files touch different lines of the base.
   */
  private static boolean mergeable(File f1, File f2, File fb) {
    try {
      String t1 = read(f1);
      String t2 = read(f2);
      String tb = read(fb);
      // Bytes are read as ISO-8859-1, so each byte becomes one char with no decoding error. A NUL
      // char marks binary content, which is never merged.
      if (t1.indexOf('\0') >= 0 || t2.indexOf('\0') >= 0 || tb.indexOf('\0') >= 0) {
        return false;
      }
      // A non-null merge of both texts against the base counts as mergeable; a read error gives
      // false, and so status 9.
      return LineMerge.merge(tb, t1, t2) != null;
    } catch (IOException e) {
      return false;
    }
  }

  private static String read(File file) throws IOException {
    return new String(java.nio.file.Files.readAllBytes(file.toPath()),
        java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  private static URL url(File file) {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Collects the relative paths (with '/') of the files of a tree.
   */
  private static void collect(File dir, String prefix, FileFilter filter, TreeSet<String> paths) {
    // The filter applies to directories too, so a rejected directory is not descended into.
    // listFiles gives null for a missing directory, which adds no paths.
    File[] children = filter != null ? dir.listFiles(filter) : dir.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      // For example, child "b.txt" under prefix "a" gives "a/b.txt", which compare later resolves
      // against each root.
      String rel = prefix.isEmpty() ? child.getName() : prefix + "/" + child.getName();
      if (child.isDirectory()) {
        collect(child, rel, filter, paths);
      } else {
        paths.add(rel);
      }
    }
  }
}
