/*
 * Three-way merge of texts by whole lines. lines splits each text and keeps the '\n' ends. changes
 * finds the hunks that turn the base into one version, using a longest-common-subsequence table.
 * merge walks the two hunk lists of the versions in base order, copying unchanged base lines and
 * the hunk lines of whichever side changed them. Two hunks touching the same base lines make the
 * merge fail with null unless they make the identical change; overlap decides what touching means.
 */
package ro.dalvetec.diff.merge;

import java.util.ArrayList;
import java.util.List;

/**
 * Line-based 3-way merge: the changes made from the base to each version are combined when they
 * touch different base lines.
 */
public final class LineMerge {

  /**
   * Above this number of line pairs the longest-common-subsequence table is not built and the
   * texts are treated as not mergeable.
   */
  private static final long MAX_CELLS = 25_000_000L;

  private LineMerge() {
  }

  /**
   * A change of a version against the base: the base lines [baseStart, baseEnd) replaced by the
   * version lines [start, end).
   */
  public static final class Hunk {
    /**
     * Base and version indexes are line indexes into the lists returned by lines; an insertion has
     * baseStart == baseEnd, a deletion start == end.
     */
    public final int baseStart;
    public final int baseEnd;
    public final int start;
    public final int end;

    Hunk(int baseStart, int baseEnd, int start, int end) {
      this.baseStart = baseStart;
      this.baseEnd = baseEnd;
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Splits a text in lines, keeping the line ends.
   */
  public static List<String> lines(String text) {
    // Example: "a\nb" gives ["a\n", "b"], "a\n" gives ["a\n"] and an empty text an empty list, so
    // joining the parts always gives back the text; a '\r' before '\n' stays inside its line.
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        result.add(text.substring(start, i + 1));
        start = i + 1;
      }
    }
    if (start < text.length()) {
      result.add(text.substring(start));
    }
    return result;
  }

  /**
   * Computes the changes from the base lines to the version lines.
   *
   * @return The changes, or <code>null</code> if the texts are too large.
   */
  public static List<Hunk> changes(List<String> base, List<String> version) {
    int n = base.size();
    int m = version.size();
    // The product is taken in long; for example 5000 lines against 5000 lines needs 5001 * 5001 =
    // 25,010,001 cells, just over the limit, and gives null.
    if ((long) (n + 1) * (m + 1) > MAX_CELLS) {
      return null;
    }
    // lcs[i][j] is the length of the longest common subsequence of base[i..] and version[j..]; the
    // extra row and column stay 0 for the empty suffixes, which the fill from the end relies on.
    int[][] lcs = new int[n + 1][m + 1];
    for (int i = n - 1; i >= 0; i--) {
      for (int j = m - 1; j >= 0; j--) {
        lcs[i][j] = base.get(i).equals(version.get(j)) ? lcs[i + 1][j + 1] + 1
            : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    List<Hunk> hunks = new ArrayList<>();
    int i = 0;
    int j = 0;
    int hi = -1;
    int hj = -1;
    // Equal lines are matched and close any open hunk at the current positions. Otherwise a hunk
    // opens at (i, j) and the step that keeps the longest common subsequence is taken, a version
    // line on ties. Example: base [a, b, c] and version [a, x, c] skip x, then b, then match c,
    // giving one hunk (1, 2, 1, 2).
    while (i < n || j < m) {
      if (i < n && j < m && base.get(i).equals(version.get(j))) {
        if (hi >= 0) {
          hunks.add(new Hunk(hi, i, hj, j));
          hi = -1;
        }
        i++;
        j++;
      } else {
        if (hi < 0) {
          hi = i;
          hj = j;
        }
        if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
          j++;
        } else {
          i++;
        }
      }
    }
    // A hunk still open when both lists end runs to their ends.
    if (hi >= 0) {
      hunks.add(new Hunk(hi, n, hj, m));
    }
    return hunks;
  }

  /**
   * Merges the changes of two versions of a base text.
   *
   * @param base The base text.
   * @param first The first version.
   * @param second The second version.
   * @return The merged text, or <code>null</code> if the changes conflict.
   */
  public static String merge(String base, String first, String second) {
    // Example: base "a\nb\nc\n", where the first version changes b and the second changes c, gives
    // hunks over base lines [1, 2) and [2, 3); they do not overlap, so both changes appear in the
    // result.
    List<String> b = lines(base);
    List<String> v1 = lines(first);
    List<String> v2 = lines(second);
    List<Hunk> h1 = changes(b, v1);
    List<Hunk> h2 = changes(b, v2);
    // Either version being too large for changes makes the merge fail like a conflict.
    if (h1 == null || h2 == null) {
      return null;
    }
    StringBuilder out = new StringBuilder();
    int pos = 0;
    int i1 = 0;
    int i2 = 0;
    while (i1 < h1.size() || i2 < h2.size()) {
      Hunk a = i1 < h1.size() ? h1.get(i1) : null;
      Hunk c = i2 < h2.size() ? h2.get(i2) : null;
      // Only the current hunk of each side is checked; each list is in base order, so a hunk
      // written below ends before the other side's current hunk begins.
      if (a != null && c != null && overlap(a, c)) {
        // Identical changes (same base range, same new lines) are taken once, from the first
        // version; any other overlap returns null.
        if (a.baseStart == c.baseStart && a.baseEnd == c.baseEnd
            && v1.subList(a.start, a.end).equals(v2.subList(c.start, c.end))) {
          // The same change on both sides.
          c = null;
          i2++;
        } else {
          return null;
        }
      }
      Hunk next;
      List<String> src;
      // The hunk starting earlier in the base goes next, the first version's on a tie. pos is the
      // base line up to which output has been written, so base lines between hunks are copied and
      // replaced ones skipped.
      if (c == null || (a != null && a.baseStart <= c.baseStart)) {
        next = a;
        src = v1;
        i1++;
      } else {
        next = c;
        src = v2;
        i2++;
      }
      for (int k = pos; k < next.baseStart; k++) {
        out.append(b.get(k));
      }
      for (int k = next.start; k < next.end; k++) {
        out.append(src.get(k));
      }
      pos = next.baseEnd;
    }
    // Base lines after the last hunk are copied unchanged; with no hunks on either side this
    // returns the base text.
    for (int k = pos; k < b.size(); k++) {
      out.append(b.get(k));
    }
    return out.toString();
  }

  /**
   * Two changes conflict when their base ranges overlap, or when both insert at the same place.
   */
  private static boolean overlap(Hunk a, Hunk c) {
    if (a.baseStart == a.baseEnd || c.baseStart == c.baseEnd) {
      return a.baseStart >= c.baseStart && a.baseStart <= c.baseEnd
          || c.baseStart >= a.baseStart && c.baseStart <= a.baseEnd;
    }
    return a.baseStart < c.baseEnd && c.baseStart < a.baseEnd;
  }
}
