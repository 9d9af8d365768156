/*
 * Tests FindReplaceRunner.findAndReplace on a temp file and TextSearcher.findInLine on single
 * lines. The runner reports each match to the callback's replaceFound with its position and
 * returns the number of matches. The two calls differ only in the fourth argument and the texts.
 * With true the file is left as it was; with false the replacements are written.
 */
package ro.dalvetec.find;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Find/replace in files.
 */
public class FindReplaceRunnerTest {

  /**
   * A regular expression replaces each match, expanding its groups; a read-only run reports the
   * replacements and leaves the file as it was.
   */
  @Test
  public void testReplaceInFile(@TempDir Path dir) throws Exception {
    File file = dir.resolve("c.txt").toFile();
    Files.write(file.toPath(), "color colour\nno".getBytes(StandardCharsets.UTF_8));
    FindOptions options = new FindOptions();
    options.setRegexp(true);

    final List<ReplaceMatch> reported = new ArrayList<ReplaceMatch>();
    SearchCallback callback = new SearchCallback() {
      @Override
      public void replaceFound(ReplaceMatch replaceMatch) {
        reported.add(replaceMatch);
      }
    };
    // "colou?r" over "color colour\nno" matches "color" at offset 0 and "colour" at offset 6. The
    // second match is therefore reported at column 7.
    int count = new FindReplaceRunner().findAndReplace(new FileResource(file), callback, false, true,
        "colou?r", "hue", null, options, false, null);
    assertEquals(2, count);
    assertEquals(2, reported.size());
    assertEquals(7, reported.get(1).getInfo().getColumn());
    assertEquals("color colour\nno", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    count = new FindReplaceRunner().findAndReplace(new FileResource(file), callback, false, false,
        "(colou?)r", "hue-$1", null, options, false, null);
    assertEquals(2, count);
    assertEquals("hue-colo hue-colou\nno", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  /**
   * A plain text search is case insensitive unless asked, and whole words skip the parts of words.
   */
  @Test
  public void testPlainTextOptions() throws Exception {
    FindOptions options = new FindOptions();
    // With default options "cat" matches both "Cat" and "cat", so the plain search ignores case.
    assertEquals(2, TextSearcher.findInLine("Cat cat", true, true, options, "cat", false).size());
    options.setCaseSensitive(true);
    assertEquals(1, TextSearcher.findInLine("Cat cat", true, true, options, "cat", false).size());
    options.setWholeWords(true);
    // Case sensitivity is still on. "cat" inside "cats" is not a whole word, so only the first
    // word counts.
    assertEquals(1, TextSearcher.findInLine("cat cats", true, true, options, "cat", false).size());
  }

  /**
   * A regular expression whose failed attempt reads to the end of the line still finds the hits
   * after it.
   */
  @Test
  public void testRegexpFindsEveryHitInLine() throws Exception {
    FindOptions options = new FindOptions();
    options.setRegexp(true);
    assertEquals(3, TextSearcher.findInLine("FIXME a TODO b FIXME c FIXME", true, true, options,
        "TODO.*done|FIXME", false).size());
  }
}
