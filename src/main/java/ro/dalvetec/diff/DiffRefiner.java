/*
 * Walks the coarse entries in order and cuts each entry's left and right text out of the whole
 * texts. An entry is dropped when normalize makes both sides equal; otherwise it is kept and may
 * get word-level children from TokenDiff. An EntryFilter, built once from all entries, can veto
 * those children. The PostProcessor sees only the kept entries, at the very end.
 */
package ro.dalvetec.diff;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.factory.ProgressMonitor;
import ro.dalvetec.diff.filter.DiffFilter;
import ro.dalvetec.diff.processing.EntryFilter;
import ro.dalvetec.diff.processing.PostProcessor;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.text.TokenDiff;
import ro.dalvetec.diff.text.Tokens;

/**
 * Refines the coarse differences of a comparison (nodes, lines): a difference whose two sides are
 * the same once the ignored content is left out (comments, processing instructions, whitespace,
 * as the options say) is dropped; the others get their word differences as children.
 */
public final class DiffRefiner {

  private DiffRefiner() {
  }

  /**
   * Refines the differences.
   *
   * @param entries The differences.
   * @param info The diff options.
   * @param left The left text.
   * @param right The right text.
   * @param hierarchical <code>true</code> to add the word differences as children.
   * @param monitor Told about each refined difference, may be <code>null</code>.
   * @param postProcessor Applied to the refined differences, may be <code>null</code>.
   * @param filter Gives the positions a difference must not be split at, may be
   *          <code>null</code>.
   * @param dropped Receives the dropped differences, may be <code>null</code>.
   * @return The refined differences.
   * @throws BadLocationException If a difference is outside the texts.
   */
  public static List<DiffEntry> refine(List<DiffEntry> entries, DiffInfo info, DiffContainer left,
      DiffContainer right, boolean hierarchical, ProgressMonitor monitor, PostProcessor postProcessor,
      EntryFilter filter, List<DiffEntry> dropped) throws BadLocationException {
    List<DiffEntry> result = new ArrayList<>();
    // Built from the full entry list before the loop, so the filter is given every entry and not
    // only the kept ones.
    DiffFilter diffFilter = filter != null ? filter.createFilter(entries) : null;
    String l = left.getText();
    String r = right.getText();
    for (DiffEntry e : entries) {
      if (monitor != null) {
        // Ticked before the drop test, so the monitor counts every entry, kept or dropped.
        monitor.tick();
      }
      String lt = l.substring(e.getLeftIntervalStart(), e.getLeftIntervalEnd());
      String rt = r.substring(e.getRightIntervalStart(), e.getRightIntervalEnd());
      // Example with ignoreWhitespaces: "a x" on the left and "ax " on the right both normalize to
      // "ax", so the entry is dropped and not returned.
      if (normalize(lt, info).equals(normalize(rt, info))) {
        if (dropped != null) {
          dropped.add(e);
        }
        continue;
      }
      result.add(e);
      // Both sides must be non-empty, since a pure insertion or deletion has no words to pair.
      // Entries that already have children are left untouched.
      if (hierarchical && info.enableHierarchicalDiff && !lt.isEmpty() && !rt.isEmpty() && e.getChildren().isEmpty()) {
        List<DiffEntry> children = TokenDiff.diff(
            Tokens.words(l, e.getLeftIntervalStart(), e.getLeftIntervalEnd(), info.ignoreWhitespaces),
            Tokens.words(r, e.getRightIntervalStart(), e.getRightIntervalEnd(), info.ignoreWhitespaces),
            e.getLeftIntervalStart(), e.getRightIntervalStart());
        boolean keepWhole = false;
        if (diffFilter != null) {
          for (DiffEntry child : children) {
            // A single child start that matches the filter is enough to keep the whole entry
            // without any children.
            if (diffFilter.matches(e, child.getLeftIntervalStart(), child.getRightIntervalStart())) {
              keepWhole = true;
              break;
            }
          }
        }
        if (!keepWhole) {
          e.getChildren().addAll(children);
        }
      }
    }
    if (postProcessor != null) {
      // The processor may return a different list, which then replaces the result.
      result = postProcessor.process(result, left, right);
    }
    return result;
  }

  /**
   * @return The text without the content the options ignore.
   */
  static String normalize(String text, DiffInfo info) {
    String t = text;
    if (info.ignoreComments) {
      // The match is non-greedy and, with (?s), spans lines, so each comment is removed separately
      // and text between two comments survives.
      t = t.replaceAll("(?s)<!--.*?-->", "");
    }
    if (info.ignorePI) {
      t = t.replaceAll("(?s)<\\?.*?\\?>", "");
    }
    if (info.ignoreWhitespaces) {
      // All whitespace is removed, not collapsed, so "a b" and "ab" compare equal.
      t = t.replaceAll("\\s+", "");
    }
    return t;
  }
}
