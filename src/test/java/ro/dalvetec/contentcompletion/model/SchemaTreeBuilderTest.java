package ro.dalvetec.contentcompletion.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.antlr.runtime.CommonToken;
import org.junit.jupiter.api.Test;

/**
 * The scope model built from the tokens of a query: a variable declared in a block belongs to the
 * scope of that block.
 */
public class SchemaTreeBuilderTest {

  @Test
  public void itemBelongsToItsBlock() {
    SchemaTreeBuilder builder = new SchemaTreeBuilder();
    builder.reset();
    feed(builder, 107, "{", 0);
    feed(builder, 110, "declare", 1);
    feed(builder, 212, "$", 2);
    feed(builder, TokenClassifier.NCNAME, "x", 3);
    feed(builder, 154, "}", 5);
    List<SchemaItem> items = builder.getRoot().findChild(3);
    assertEquals(1, items.size());
    assertEquals("x", items.get(0).getName());
    assertTrue(builder.getRoot().findChild(9).isEmpty());
  }

  private static void feed(SchemaTreeBuilder builder, int type, String text, int start) {
    CommonToken token = new CommonToken(type, text);
    token.setStartIndex(start);
    token.setStopIndex(start + text.length() - 1);
    builder.processToken(token);
  }
}
