package ro.dalvetec.diff.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.DiffPerformerFactory;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.text.DiffEntry;

/**
 * The comparison algorithms the factory gives.
 */
class DiffAlgorithmFactoryTest {

  private static List<DiffEntry> run(int mode, String left, String right, DiffInfo info) throws Exception {
    DiffAlgorithm algorithm = DiffAlgorithmFactory.instantiate(mode);
    algorithm.setTexts(left, right, info);
    return algorithm.run();
  }

  /**
   * The XML accurate algorithm reports only the changed text of a changed element.
   */
  @Test
  void xmlAccurateFindsTheChangedText() throws Exception {
    List<DiffEntry> diffs = run(6, "<a><b>1</b></a>", "<a><b>2</b></a>", new DiffInfo());
    assertEquals(1, diffs.size());
    DiffEntry d = diffs.get(0);
    assertEquals("6 7 6 7", d.getLeftIntervalStart() + " " + d.getLeftIntervalEnd() + " "
        + d.getRightIntervalStart() + " " + d.getRightIntervalEnd());
  }

  /**
   * Ignored comments and whitespace make no difference in the XML comparison.
   */
  @Test
  void xmlIgnoredContent() throws Exception {
    DiffInfo info = new DiffInfo();
    info.ignoreComments = true;
    info.ignoreWhitespaces = true;
    assertTrue(run(5, "<r>\n  <!-- c -->\n  <a x='1'/>\n</r>", "<r><a x='1'/></r>", info).isEmpty());
  }

  /**
   * A document that is not well-formed cannot be handled by the XML algorithms; the performer
   * falls back to the text algorithms.
   */
  @Test
  void notWellFormedFallsBackToText() throws Exception {
    assertThrows(CannotHandleException.class, () -> run(6, "<a>", "<a></a>", new DiffInfo()));
    DiffOptions options = new DiffOptions();
    options.setAlgorithm(6);
    List<Difference> diffs = DiffPerformerFactory.createDiffPerformer().performDiff(
        new StringReader("<a>x"), new StringReader("<a>y"), null, null, "text/xml", options, null);
    assertEquals(1, diffs.size());
  }

  /**
   * The line algorithm reports the changed and added lines, the changed line refined to words.
   */
  @Test
  void linesWithWordRefinement() throws Exception {
    List<DiffEntry> diffs = run(3, "a\nb c\nd\n", "a\nb x\nd\ne\n", new DiffInfo());
    assertEquals(2, diffs.size());
    assertEquals("b c\n", "a\nb c\nd\n".substring(diffs.get(0).getLeftIntervalStart(), diffs.get(0).getLeftIntervalEnd()));
    DiffEntry word = diffs.get(0).getChildren().get(0);
    assertEquals("x", "a\nb x\nd\ne\n".substring(word.getRightIntervalStart(), word.getRightIntervalEnd()));
    assertEquals(0, diffs.get(1).getLeftIntervalLength());
  }
}
