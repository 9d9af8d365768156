/*
 * Builds CSS property values by hand as chains of SAC lexical units and attaches them to a style
 * rule for selector p. It then checks the JSON that FloatingToolbarWriter writes for that rule.
 * The writer gets two outputs: -oxy-floating-toolbar descriptions go to the first,
 * -oxy-block-floating-toolbar ones to the second, and other properties produce nothing. Each
 * function unit becomes an object with name, params and values. An identifier followed by a comma
 * and a value makes one named parameter. Each written object ends with a comma after its closing
 * brace.
 */
package ro.dalvetec.ecss.webapp.css.floatingtoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.flute.css.sac.Selector;

import ro.dalvetec.ecss.css.MediaQueryInfo;
import ro.dalvetec.ecss.css.PropertyDeclaration;
import ro.dalvetec.ecss.css.StyleRuleInfo;
import ro.dalvetec.ecss.webapp.css.StyleContext;

/**
 * Floating toolbar descriptions written from CSS rules to JSON.
 */
public class FloatingToolbarWriterTest {

  /**
   * A CSS value unit, as the CSS parser gives them.
   */
  private static class Unit implements LexicalUnit {
    private final short type;
    private final String text;
    /**
     * First unit of the argument list, set only when a chain is given, so plain identifiers and
     * strings have no parameters.
     */
    private Unit params;
    /**
     * Sibling links within one argument list, set by the constructor of the enclosing function
     * unit.
     */
    private Unit next;
    private Unit previous;

    /**
     * The varargs chain becomes this unit's parameter list: the first element is stored as params
     * and each later one is linked after the one before. For example, ident("action"), comma(), fn
     * gives action -> , -> fn.
     */
    Unit(short type, String text, Unit... chain) {
      this.type = type;
      this.text = text;
      Unit last = null;
      for (Unit u : chain) {
        if (last == null) {
          params = u;
        } else {
          last.next = u;
          u.previous = last;
        }
        last = u;
      }
    }

    @Override public short getLexicalUnitType() { return type; }
    @Override public LexicalUnit getNextLexicalUnit() { return next; }
    @Override public LexicalUnit getPreviousLexicalUnit() { return previous; }
    /**
     * Numeric values are always 0, which is why three text-less integer units come out as
     * rgb(0,0,0).
     */
    @Override public int getIntegerValue() { return 0; }
    @Override public float getFloatValue() { return 0; }
    @Override public String getDimensionUnitText() { return null; }
    /**
     * One text field serves as function name and as string value, so the same class covers
     * function, identifier and string units.
     */
    @Override public String getFunctionName() { return text; }
    @Override public LexicalUnit getParameters() { return params; }
    @Override public String getStringValue() { return text; }
    @Override public LexicalUnit getSubValues() { return null; }
  }

  private static Unit ident(String s) {
    return new Unit(LexicalUnit.SAC_IDENT, s);
  }

  private static Unit comma() {
    return new Unit(LexicalUnit.SAC_OPERATOR_COMMA, null);
  }

  /**
   * @param media The media query, or null.
   * @param property The property.
   * @return What the writer writes for p{property: oxy_button(action, oxy_action(name, 'Bold'))}.
   */
  private static String[] write(MediaQueryInfo media, String property) throws Exception {
    // The selector writes its own text; that text becomes the "selector" field of the JSON.
    Selector p = w -> w.write("p");
    StyleRuleInfo rule = new StyleRuleInfo(p, media, "file:/fw/css/toolbar.css");
    Unit value = new Unit(LexicalUnit.SAC_FUNCTION, "oxy_button", ident("action"), comma(),
        new Unit(LexicalUnit.SAC_FUNCTION, "oxy_action", ident("name"), comma(),
            new Unit(LexicalUnit.SAC_STRING_VALUE, "Bold")));
    // The declaration is not kept in a variable, and the writer only receives the rule, so the
    // constructor must attach the declaration to the rule.
    new PropertyDeclaration(rule, property, value, false);
    StringWriter out = new StringWriter();
    StringWriter blockOut = new StringWriter();
    // Both outputs are returned so a test can see which one the rule was written to.
    new FloatingToolbarWriter(out, blockOut, null, null, new URL("file:/fw/css/toolbar.css"))
        .writeRule(new StyleContext(rule, p));
    return new String[] {out.toString(), blockOut.toString()};
  }

  /**
   * The toolbar description of a rule goes to the output as JSON.
   */
  @Test
  public void testWriteToolbar() throws Exception {
    String json = "\"selector\":\"p\",\"description\":[{\"name\":\"oxy_button\",\"params\":{\"action\":"
        + "{\"name\":\"oxy_action\",\"params\":{\"name\":\"Bold\"},\"values\":[]}},\"values\":[]}]},";
    // With no media query, the object starts directly with the selector.
    assertEquals("{" + json, write(null, "-oxy-floating-toolbar")[0]);
    // MediaQueryInfo(null, "600px") is written as media "screen and (max-width: 600px)" plus
    // maxWidthPx 600, both placed before the selector.
    assertEquals("{\"media\":\"screen and (max-width: 600px)\",\"maxWidthPx\":600," + json,
        write(new MediaQueryInfo(null, "600px"), "-oxy-floating-toolbar")[0]);
    String[] block = write(null, "-oxy-block-floating-toolbar");
    // A block toolbar leaves the plain output empty and goes only to the second writer.
    assertEquals("", block[0]);
    assertEquals("{" + json, block[1]);
    // A property other than the two toolbar ones writes nothing at all.
    assertEquals("", write(null, "color")[0]);
  }

  /**
   * A color given as rgb() inside a toolbar function is written with its name and parameters.
   */
  @Test
  public void testRgbColorParameter() throws Exception {
    Selector p = w -> w.write("p");
    StyleRuleInfo rule = new StyleRuleInfo(p, null, "file:/fw/css/toolbar.css");
    // An rgb unit with three integer parameters separated by commas; unlike a nested function, it
    // is written as one string value.
    Unit value = new Unit(LexicalUnit.SAC_FUNCTION, "oxy_button", ident("color"), comma(),
        new Unit(LexicalUnit.SAC_RGBCOLOR, "rgb", new Unit(LexicalUnit.SAC_INTEGER, null), comma(),
            new Unit(LexicalUnit.SAC_INTEGER, null), comma(), new Unit(LexicalUnit.SAC_INTEGER, null)));
    new PropertyDeclaration(rule, "-oxy-floating-toolbar", value, false);
    StringWriter out = new StringWriter();
    new FloatingToolbarWriter(out, new StringWriter(), null, null, new URL("file:/fw/css/toolbar.css"))
        .writeRule(new StyleContext(rule, p));
    assertEquals("{\"selector\":\"p\",\"description\":[{\"name\":\"oxy_button\",\"params\":"
        + "{\"color\":\"rgb(0,0,0)\"},\"values\":[]}]},", out.toString());
  }
}
