/*
 * Compares two directory trees recursively and builds a DiffNode tree for the result. `compare`
 * resets the cancel flag and makes the root node. `compareChildren` pairs the entries of both
 * directories by name and sorts them. It then recurses into pairs of directories, hands entries
 * found on one side to `addOneSided`, and decides file pairs with `filesEqual`. The volatile
 * `cancelled` flag is shared with `cancel`, which may be called from another thread; the loops
 * check it before each entry. Every visited entry is reported once to the optional callback.
 */
package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.script.ContentHasher;
import ro.dalvetec.diff.ui.dirs.FileSorting;

/**
 * Compares two directory trees and builds the {@link DiffNode} tree of the result. Files are
 * compared by content (the diff options decide what is ignored), byte by byte, or by size and
 * timestamp, see {@link DiffComparator}.
 */
public class TwoWayComparator implements DiffComparator {

  /**
   * Set to stop a running comparison.
   */
  private volatile boolean cancelled;

  /**
   * Stops the running comparison; {@link #compare} then throws {@link InterruptedException}.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Compares two directories.
   *
   * @param left The left directory.
   * @param right The right directory.
   * @param filter The filter of the compared entries, or <code>null</code>.
   * @param mode The comparison mode: 0 content, 1 binary, 2 timestamp.
   * @param callback Told about each visited entry, or <code>null</code>.
   * @param diffInfo The diff options used by the content mode.
   * @return The root node, holding the two directories.
   * @throws InterruptedException If the comparison was cancelled.
   */
  public DiffNode compare(File left, File right, FileFilter filter, int mode,
      ComparisonCallback callback, DiffInfo diffInfo) throws InterruptedException {
    // Cleared at the start so that a `cancel` from an earlier run does not stop this one.
    cancelled = false;
    DiffNode root = new DiffNode();
    root.setFile(left, true);
    root.setFile(right, false);
    // The root is always SAME; only its descendants carry the real result.
    root.setMatchType(DiffNode.SAME);
    compareChildren(root, left, right, filter, mode, callback, diffInfo);
    return root;
  }

  private void compareChildren(DiffNode parent, File left, File right, FileFilter filter, int mode,
      ComparisonCallback callback, DiffInfo diffInfo) throws InterruptedException {
    // Keys are the exact, case-sensitive names, so "A.txt" on the left and "a.txt" on the right
    // become two one-sided entries. Slot 0 holds the left file and slot 1 the right one; a missing
    // side stays null.
    Map<String, File[]> entries = new LinkedHashMap<>();
    for (File f : list(left, filter)) {
      entries.computeIfAbsent(f.getName(), k -> new File[2])[0] = f;
    }
    for (File f : list(right, filter)) {
      entries.computeIfAbsent(f.getName(), k -> new File[2])[1] = f;
    }
    File[][] pairs = entries.values().toArray(new File[0][]);
    // Each pair is sorted by its left file, or by its right file when the left is missing. For a
    // file/directory pair, the left side decides whether it sorts among the directories.
    Arrays.sort(pairs, (a, b) -> FileSorting.fileComparator.compare(
        a[0] != null ? a[0] : a[1], b[0] != null ? b[0] : b[1]));
    for (File[] pair : pairs) {
      // Checked before each entry, so a cancel or thread interrupt stops the walk at the next
      // entry and discards the partial tree.
      if (cancelled || Thread.currentThread().isInterrupted()) {
        throw new InterruptedException("Comparison cancelled");
      }
      if (callback != null) {
        callback.onEntry();
      }
      File l = pair[0];
      File r = pair[1];
      DiffNode node = new DiffNode();
      node.setFile(l, true);
      node.setFile(r, false);
      parent.addChild(node);
      // Three cases: a missing side or a type mismatch, two directories, or two files.
      if (l == null || r == null || l.isDirectory() != r.isDirectory()) {
        if (l != null && r != null) {
          // A file on one side and a directory on the other: two one-sided entries.
          node.setFile(null, false);
          node.setMatchType(DiffNode.ONE_SIDE);
          addOneSided(node, l, true, filter, callback);
          DiffNode other = new DiffNode();
          other.setFile(r, false);
          parent.addChild(other);
          other.setMatchType(DiffNode.ONE_SIDE);
          addOneSided(other, r, false, filter, callback);
        } else {
          node.setMatchType(DiffNode.ONE_SIDE);
          // The boolean tells `addOneSided` which side the single file belongs to.
          addOneSided(node, l != null ? l : r, l != null, filter, callback);
        }
      } else if (l.isDirectory()) {
        node.setMatchType(DiffNode.SAME);
        // A directory pair is SAME itself; its differences show only in its children.
        compareChildren(node, l, r, filter, mode, callback, diffInfo);
      } else {
        node.setMatchType(filesEqual(l, r, mode, diffInfo) ? DiffNode.SAME : DiffNode.MODIFIED);
      }
    }
  }

  /**
   * Adds the content of a directory found on one side only, as one-sided nodes.
   */
  private void addOneSided(DiffNode node, File file, boolean left, FileFilter filter,
      ComparisonCallback callback) throws InterruptedException {
    // Plain files add nothing; directories add every descendant, sorted, as ONE_SIDE nodes on the
    // same side.
    if (file.isDirectory()) {
      for (File child : sorted(list(file, filter))) {
        if (cancelled) {
          throw new InterruptedException("Comparison cancelled");
        }
        if (callback != null) {
          callback.onEntry();
        }
        DiffNode childNode = new DiffNode();
        childNode.setFile(child, left);
        childNode.setMatchType(DiffNode.ONE_SIDE);
        node.addChild(childNode);
        addOneSided(childNode, child, left, filter, callback);
      }
    }
  }

  private static File[] sorted(File[] files) {
    Arrays.sort(files, FileSorting.fileComparator);
    return files;
  }

  private static File[] list(File dir, FileFilter filter) {
    File[] files = filter != null ? dir.listFiles(filter) : dir.listFiles();
    // `listFiles` returns null when the path is not a readable directory; an empty array makes
    // such a directory count as having no entries.
    return files != null ? files : new File[0];
  }

  /**
   * Tells if two files are the same under the given comparison mode.
   *
   * @param f1 The first file.
   * @param f2 The second file.
   * @param mode 0 content, 1 binary, 2 timestamp.
   * @param diffInfo The diff options of the content mode.
   * @return <code>true</code> if the files are considered identical.
   */
  public static boolean filesEqual(File f1, File f2, int mode, DiffInfo diffInfo) {
    try {
      switch (mode) {
        // Timestamp mode reads no content: equal size and equal last-modified time count as
        // identical.
        case TIMESTAMP_MODE:
          return f1.length() == f2.length() && f1.lastModified() == f2.lastModified();
        case BINARY_MODE:
          return sameBytes(f1, f2);
        default:
          // In content mode (and for any other mode value) an exact byte match is accepted first;
          // only differing bytes fall back to hashing with the diff options, so ignored
          // differences still count as equal.
          if (sameBytes(f1, f2)) {
            return true;
          }
          // Without options a default DiffInfo is used on both sides, so the two hashes are always
          // made with the same settings.
          ContentHasher.HashResult h1 = ContentHasher.hashFile(f1, diffInfo != null ? diffInfo : new DiffInfo());
          ContentHasher.HashResult h2 = ContentHasher.hashFile(f2, diffInfo != null ? diffInfo : new DiffInfo());
          return h1.getHexDigest().equals(h2.getHexDigest());
      }
    } catch (IOException | NoSuchAlgorithmException e) {
      // A read or hashing failure makes the files count as different, so the node is marked
      // MODIFIED.
      return false;
    }
  }

  /**
   * @return <code>true</code> if the two files have the same bytes.
   */
  static boolean sameBytes(File f1, File f2) throws IOException {
    // Files of different lengths are rejected without being opened.
    if (f1.length() != f2.length()) {
      return false;
    }
    try (InputStream in1 = FileStreams.openInputStream(f1); InputStream in2 = FileStreams.openInputStream(f2)) {
      byte[] b1 = new byte[8192];
      byte[] b2 = new byte[8192];
      while (true) {
        // `readNBytes` keeps reading until the buffer is full or the stream ends. A count below
        // 8192 therefore means end of file. For example, two 10000-byte files are read as 8192
        // bytes and then 1808 bytes, and the second, short read returns true.
        int n1 = in1.readNBytes(b1, 0, b1.length);
        int n2 = in2.readNBytes(b2, 0, b2.length);
        if (n1 != n2 || !Arrays.equals(b1, 0, n1, b2, 0, n2)) {
          return false;
        }
        // For an exact multiple of the buffer size, such as 8192 bytes, the loop runs once more,
        // reads 0 from both files and returns true.
        if (n1 < b1.length) {
          return true;
        }
      }
    }
  }
}
