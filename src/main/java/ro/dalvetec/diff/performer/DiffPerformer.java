/*
 * Turns two texts, given as editor documents or readers, into a list of DiffEntry through compare.
 * compare asks DiffAlgorithmFactory for a mode and retries with fallback modes while an algorithm
 * throws CannotHandleException. The last result is kept for getDiffs. The 3-way performDiff
 * compares only left and right, then uses LineMerge.changes against the ancestor to tag each
 * difference as outgoing when the left side changed its lines, incoming when the right did, and
 * conflict when both did.
 */
package ro.dalvetec.diff.performer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferencePerformer;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.DiffAlgorithm;
import ro.dalvetec.diff.factory.DiffAlgorithmFactory;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.factory.ProgressMonitor;
import ro.dalvetec.diff.merge.LineMerge;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * Runs a comparison with the algorithm the options ask for (the automatic choice looks at the
 * content type and the sizes), falling back to a simpler algorithm when one cannot handle the
 * documents (an XML algorithm given a document that is not well-formed). With an ancestor, each
 * difference is marked incoming, outgoing or conflicting by the sides that changed it.
 */
public class DiffPerformer implements DifferencePerformer {

  /**
   * The differences of the last comparison.
   */
  private List<DiffEntry> diffs = new ArrayList<>();

  /**
   * Compares two editor documents.
   *
   * @param left The left document.
   * @param leftLabel The name of the left document, may be <code>null</code>.
   * @param right The right document.
   * @param rightLabel The name of the right document, may be <code>null</code>.
   * @param info The diff options.
   * @throws DiffException If the comparison failed.
   * @throws BadLocationException If a document text cannot be read.
   */
  public void performDiff(SyntaxDocumentBase left, String leftLabel, SyntaxDocumentBase right, String rightLabel,
      DiffInfo info) throws DiffException, BadLocationException {
    // The documents are read through the Document interface; no content type and no progress
    // monitor are passed to compare.
    Document l = left;
    Document r = right;
    diffs = compare(l.getText(0, l.getLength()), r.getText(0, r.getLength()), null, info, null);
  }

  /**
   * @return The differences of the last comparison.
   */
  public List<DiffEntry> getDiffs() {
    return diffs;
  }

  @Override
  public List<Difference> performDiff(Reader left, Reader right, String leftSystemId, String rightSystemId,
      String contentType, DiffOptions options, ProgressMonitor monitor) throws DiffException, IOException {
    DiffInfo info = options != null ? new DiffInfo(options) : new DiffInfo();
    diffs = compare(read(left), read(right), contentType, info, monitor);
    // A new list of the same entries is returned, so the caller can change the list without
    // touching the one kept for getDiffs.
    return new ArrayList<Difference>(diffs);
  }

  @Override
  public List<Difference> performDiff(Reader left, Reader right, Reader ancestor, String leftSystemId,
      String rightSystemId, String ancestorSystemId, String contentType, DiffOptions options,
      ProgressMonitor monitor) throws DiffException, IOException {
    String l = read(left);
    String r = read(right);
    String a = read(ancestor);
    DiffInfo info = options != null ? new DiffInfo(options) : new DiffInfo();
    // Only left and right are compared; the ancestor serves just for the marking below.
    diffs = compare(l, r, contentType, info, monitor);
    // Each difference between the versions is marked by the sides that changed it from the ancestor.
    List<LineMerge.Hunk> leftChanges = LineMerge.changes(LineMerge.lines(a), LineMerge.lines(l));
    List<LineMerge.Hunk> rightChanges = LineMerge.changes(LineMerge.lines(a), LineMerge.lines(r));
    // If either version is too large for LineMerge.changes, the differences are returned without
    // being marked here.
    if (leftChanges != null && rightChanges != null) {
      for (DiffEntry d : diffs) {
        boolean outgoing = touches(leftChanges, l, d.getLeftIntervalStart(), d.getLeftIntervalEnd());
        boolean incoming = touches(rightChanges, r, d.getRightIntervalStart(), d.getRightIntervalEnd());
        // Left changes are outgoing and right changes incoming, both together a conflict; a
        // difference neither side changed gets null.
        d.setThreeWayType(outgoing && incoming ? DifferenceType.CONFLICT
            : outgoing ? DifferenceType.OUTGOING : incoming ? DifferenceType.INCOMING : null);
      }
    }
    return new ArrayList<Difference>(diffs);
  }

  /**
   * @return <code>true</code> if the range [start, end) of a version is on lines that one of its
   *         changes from the ancestor made (a removal touches the line after it).
   */
  private static boolean touches(List<LineMerge.Hunk> changes, String text, int start, int end) {
    int first = lineOf(text, start);
    int last = end > start ? lineOf(text, end - 1) : first;
    for (LineMerge.Hunk h : changes) {
      if (h.start <= last && (h.end > first || h.start == h.end && h.start >= first)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The index of the line holding an offset.
   */
  private static int lineOf(String text, int offset) {
    int line = 0;
    // Counts the '\n' before the offset, so an offset right after a line end belongs to the next
    // line; offsets past the end are clamped to the text length.
    for (int i = 0; i < Math.min(offset, text.length()); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return line;
  }

  /**
   * Compares two texts, falling back to simpler algorithms when one cannot handle them.
   */
  static List<DiffEntry> compare(String left, String right, String contentType, DiffInfo info,
      ProgressMonitor monitor) throws DiffException {
    // Both sides get the same content type; a mode of 0 from the factory is replaced by 3.
    int mode = DiffAlgorithmFactory.chooseMode(left.length(), contentType, right.length(), contentType, info.algorithm);
    if (mode == 0) {
      mode = 3;
    }
    DiffException last = null;
    // Each mode is tried once; a CannotHandleException moves to the fallback mode, and the loop
    // ends when that is not positive. Any other exception from run leaves compare at once.
    while (mode > 0) {
      DiffAlgorithm algorithm = DiffAlgorithmFactory.instantiate(mode);
      algorithm.setTexts(left, right, info);
      try {
        List<DiffEntry> result = algorithm.run();
        if (monitor != null) {
          // Progress is set to 100 only when an algorithm succeeds.
          monitor.setProgress(100);
        }
        return result;
      } catch (CannotHandleException e) {
        last = new DiffException(e.getMessage(), e);
      }
      mode = DiffAlgorithmFactory.getFallbackMode(mode);
    }
    // The message of the last CannotHandleException is kept; the generic message is used only if
    // no algorithm ran.
    throw last != null ? last : new DiffException("No algorithm can compare the documents.");
  }

  private static String read(Reader reader) throws IOException {
    // Reads to the end in 8192-char chunks; the reader is not closed here.
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    return sb.toString();
  }
}
