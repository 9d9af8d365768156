/*
 * Matches two token sequences and turns the unmatched stretches into DiffEntry ranges over the
 * original text. Keys are first mapped to shared integer ids. Matching prefix and suffix tokens
 * are taken directly, and only the middle goes to myers, which appends its matches in order to the
 * same list. The final loop walks the ordered matches and reports each gap between consecutive
 * matches, or before the first or after the last, as one entry.
 */
package ro.dalvetec.diff.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the differences between two token sequences with the O(ND) algorithm of E. Myers, after
 * the common prefix and suffix are set aside. The differences are turned into text ranges: a
 * difference covers from the end of the last common token before it to the start of the first
 * common token after it, so the text between tokens (skipped whitespace) joins the differences
 * around it only when it differs.
 */
public final class TokenDiff {

  /**
   * Above this number of edits the comparison gives up the exact result and reports the remaining
   * middle parts as one difference.
   */
  private static final int MAX_EDITS = 20000;

  private TokenDiff() {
  }

  /**
   * Compares the token sequences.
   *
   * @param a The left tokens.
   * @param b The right tokens.
   * @param aFrom The start of the left compared range (the place of an insertion into an empty
   *          side).
   * @param bFrom The start of the right compared range.
   * @return The differences, as text ranges in order.
   */
  public static List<DiffEntry> diff(Tokens a, Tokens b, int aFrom, int bFrom) {
    // Both calls build the same id map from both key arrays, so equal keys on either side get the
    // same int and later comparisons are integer checks.
    int[] ka = ids(a.keys, b.keys, true);
    int[] kb = ids(a.keys, b.keys, false);
    // Pairs (i, j) of matching tokens, in order.
    List<int[]> matches = new ArrayList<>();
    int n = ka.length;
    int m = kb.length;
    int pre = 0;
    while (pre < n && pre < m && ka[pre] == kb[pre]) {
      matches.add(new int[] {pre, pre});
      pre++;
    }
    int suf = 0;
    // The bound suf < n - pre keeps the suffix from overlapping the prefix: for a = [x, x] and b =
    // [x], pre is 1 and no suffix is taken.
    while (suf < n - pre && suf < m - pre && ka[n - 1 - suf] == kb[m - 1 - suf]) {
      suf++;
    }
    myers(ka, pre, n - suf, kb, pre, m - suf, matches);
    // Suffix matches are added last, so the list stays in increasing order.
    for (int k = suf; k > 0; k--) {
      matches.add(new int[] {n - k, m - k});
    }
    // Turn the gaps between matches into text ranges. A side without tokens in a gap gets a
    // zero-width range where the other side's content is missing.
    List<DiffEntry> result = new ArrayList<>();
    int prevA = -1;
    int prevB = -1;
    // The extra iteration with idx equal to the size uses (n, m) as a final match, so a trailing
    // gap is reported. For example, texts "abc" and "axc" split into characters give matches (0,0)
    // and (2,2), and the gap yields [1,2) -> [1,2).
    for (int idx = 0; idx <= matches.size(); idx++) {
      int ia = idx < matches.size() ? matches.get(idx)[0] : n;
      int ib = idx < matches.size() ? matches.get(idx)[1] : m;
      if (ia > prevA + 1 || ib > prevB + 1) {
        int sa;
        int ea;
        if (ia > prevA + 1) {
          // A side with tokens in the gap spans from the start of its first unmatched token to the
          // end of its last one, so whitespace around the gap is not included.
          sa = a.starts[prevA + 1];
          ea = a.ends[ia - 1];
        } else {
          // An empty side is placed at the end of the previous match; at the very start it is
          // placed at the next token, or at aFrom when there is none. For example, "ac" vs "abc"
          // gives [1,1) -> [1,2).
          sa = prevA >= 0 ? a.ends[prevA] : (ia < n ? a.starts[ia] : aFrom);
          ea = sa;
        }
        int sb;
        int eb;
        if (ib > prevB + 1) {
          sb = b.starts[prevB + 1];
          eb = b.ends[ib - 1];
        } else {
          sb = prevB >= 0 ? b.ends[prevB] : (ib < m ? b.starts[ib] : bFrom);
          eb = sb;
        }
        result.add(new DiffEntry(sa, ea, sb, eb));
      }
      prevA = ia;
      prevB = ib;
    }
    return result;
  }

  /**
   * Gives each distinct key an integer.
   */
  private static int[] ids(String[] a, String[] b, boolean left) {
    Map<String, Integer> map = new HashMap<>();
    for (String s : a) {
      // putIfAbsent gives each new key the next id, which is the map size before insertion.
      map.putIfAbsent(s, map.size());
    }
    for (String s : b) {
      map.putIfAbsent(s, map.size());
    }
    String[] src = left ? a : b;
    int[] result = new int[src.length];
    for (int i = 0; i < src.length; i++) {
      result[i] = map.get(src[i]);
    }
    return result;
  }

  /**
   * Adds the matches of a[aLo..aHi) and b[bLo..bHi) in order.
   */
  private static void myers(int[] a, int aLo, int aHi, int[] b, int bLo, int bHi, List<int[]> matches) {
    int n = aHi - aLo;
    int m = bHi - bLo;
    if (n == 0 || m == 0) {
      return;
    }
    int max = n + m;
    int offset = max;
    // v[offset + k] holds the furthest x reached on diagonal k = x - y; the array size covers k
    // from -max - 1 to max + 1, which the neighbour lookups read.
    int[] v = new int[2 * max + 2];
    List<int[]> trace = new ArrayList<>();
    int dFound = -1;
    outer:
    for (int d = 0; d <= Math.min(max, MAX_EDITS); d++) {
      // The state is saved before round d, so trace.get(d) holds the result of round d - 1, which
      // the walk back needs.
      trace.add(v.clone());
      for (int k = -d; k <= d; k += 2) {
        int x;
        // Moves down (next b token, x unchanged) from diagonal k + 1 when that diagonal reaches
        // further or k is the lowest diagonal; otherwise moves right from k - 1 (next a token).
        if (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1])) {
          x = v[offset + k + 1];
        } else {
          x = v[offset + k - 1] + 1;
        }
        int y = x - k;
        // Follows the run of equal tokens along the diagonal.
        while (x < n && y < m && a[aLo + x] == b[bLo + y]) {
          x++;
          y++;
        }
        v[offset + k] = x;
        if (x >= n && y >= m) {
          dFound = d;
          break outer;
        }
      }
    }
    // When no path is found within MAX_EDITS, no middle matches are added, so diff reports the
    // whole middle as a single gap.
    if (dFound < 0) {
      // Too many edits: the middle parts are one difference.
      return;
    }
    // Walk back through the saved states to collect the diagonal moves.
    List<int[]> reversed = new ArrayList<>();
    int x = n;
    int y = m;
    for (int d = dFound; d > 0; d--) {
      int[] vd = trace.get(d);
      int k = x - y;
      int prevK;
      // Repeats the forward choice to find the diagonal this step came from.
      if (k == -d || (k != d && vd[offset + k - 1] < vd[offset + k + 1])) {
        prevK = k + 1;
      } else {
        prevK = k - 1;
      }
      int prevX = vd[offset + prevK];
      int prevY = prevX - prevK;
      // The diagonal moves between the previous point and this one are matches, collected
      // backwards.
      while (x > prevX && y > prevY) {
        x--;
        y--;
        reversed.add(new int[] {aLo + x, bLo + y});
      }
      x = prevX;
      y = prevY;
    }
    // The remaining diagonal of round 0 matches tokens from the range start.
    while (x > 0 && y > 0) {
      x--;
      y--;
      reversed.add(new int[] {aLo + x, bLo + y});
    }
    // Reversing gives the matches in increasing order, as diff expects.
    for (int i = reversed.size() - 1; i >= 0; i--) {
      matches.add(reversed.get(i));
    }
  }
}
