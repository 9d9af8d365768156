/*
 * Runs DiffPerformer's three-way text comparison on in-memory readers and checks the type of each
 * DiffEntry reported for removed lines.
 */
package ro.dalvetec.diff.performer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import ro.dalvetec.diff.text.DiffEntry;

/**
 * A line removed on one side is marked by that side; removed on one and changed on the other, it
 * conflicts.
 */
public class DiffPerformerTest {

  /**
   * Passes left, right and ancestor readers with the text/plain content type and leaves the other
   * options null. It returns the entry types joined by spaces.
   */
  private static String types(String left, String right, String ancestor) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (Object d : new DiffPerformer().performDiff(new StringReader(left), new StringReader(right),
        new StringReader(ancestor), null, null, null, "text/plain", null, null)) {
      sb.append(((DiffEntry) d).getType()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  public void removedLines() throws Exception {
    String ancestor = "1\n2\n3\n";
    assertEquals("INCOMING", types(ancestor, "1\n3\n", ancestor));
    assertEquals("OUTGOING", types("1\n3\n", ancestor, ancestor));
    assertEquals("CONFLICT", types("1\nA\n3\n", "1\n3\n", ancestor));
  }
}
