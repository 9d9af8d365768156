/*
 * Builds comments from an attribute map with two offsets, or through Comment.create, and checks
 * the done state. Done is kept as a space-separated token in the flag attribute, and the file also
 * covers thread identity across derived copies and timestamp parsing.
 */
package ro.dalvetec.exml.editor.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The comment model: done flags, timestamps and copies of one comment.
 */
public class CommentTest {

  /**
   * Trace: flag "a done b" counts as done; clearing drops only the done token, giving "a b";
   * setting it again appends the token, giving "a b done". A comment with no flag that is set and
   * then cleared ends with a null flag, not an empty one.
   */
  @Test
  public void doneFlagKeepsOtherFlags() {
    Map<String, String> data = new LinkedHashMap<>();
    data.put("author", "ann");
    data.put("flag", "a done b");
    Comment c = new Comment(data, 1, 2);
    assertTrue(c.isDone());
    Comment open = c.withDone(false);
    assertEquals("a b", open.getFlag());
    assertFalse(open.isDone());
    assertEquals("a b done", open.withDone(true).getFlag());
    assertNull(Comment.create("ann", "t", "x", 0, 1).withDone(true).withDone(false).getFlag());
    // A copy made through withDone and withRange stays in the original's thread, while a new
    // Comment from the same map does not, so equal attribute values do not make the same thread.
    assertTrue(c.isSameThread(open.withRange(3, 4)));
    assertFalse(c.isSameThread(new Comment(data, 1, 2)));
  }

  @Test
  public void timestampIsParsedOrMinusOne() {
    // The compact form with a numeric offset is parsed to epoch milliseconds; text that does not
    // parse gives -1 rather than an exception.
    assertEquals(1704110400000L, Comment.create("ann", "20240101T120000+0000", "x", 0, 1).getTimestampMillis());
    assertEquals(-1, Comment.create("ann", "yesterday", "x", 0, 1).getTimestampMillis());
  }
}
