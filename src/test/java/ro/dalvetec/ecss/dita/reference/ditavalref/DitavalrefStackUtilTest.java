/*
 * Checks how a ditavalref stack is encoded into one string and decoded back, including an entry
 * that contains "|", empty segments and an empty stack.
 */
package ro.dalvetec.ecss.dita.reference.ditavalref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Stack;

import org.junit.jupiter.api.Test;

/**
 * Tests the encoding of ditavalref stacks.
 */
public class DitavalrefStackUtilTest {

  /**
   * A stack survives a round trip; empty segments are dropped and an empty result is null.
   */
  @Test
  public void testEncodeDecode() {
    Stack<String> stack = new Stack<>();
    stack.push("file:/a.ditaval");
    // This entry holds a "|" and still round-trips, so decoding does not just split on that
    // character.
    stack.push("file:/b|c.ditaval");
    String encoded = DitavalrefStackUtil.encodeStack(stack);
    assertEquals(stack, DitavalrefStackUtil.decodeStack(encoded));
    // The empty segment between the two separators is dropped.
    assertEquals(Arrays.asList("a", "b"), DitavalrefStackUtil.decodeStack("a||b"));
    assertNull(DitavalrefStackUtil.decodeStack("||"));
    // An empty stack encodes to null rather than to any string.
    assertNull(DitavalrefStackUtil.encodeStack(new Stack<String>()));
  }
}
