/*
 * Base class for walking a CSS rule and for writing CSS values back out as text. visitRule calls
 * visitSelector with the rule's selector first, then visitPropertyDeclaration once for each
 * declaration in order; subclasses supply those two methods. toLexicalUnits turns a chain of units
 * into a list, and writeLexicalUnit writes one unit, calling itself for function parameters.
 */
package ro.dalvetec.ecss.webapp.css;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.flute.css.sac.Selector;

import ro.dalvetec.ecss.css.PropertyDeclaration;
import ro.dalvetec.ecss.css.StyleRuleInfo;

/**
 * Visits the parts of a CSS rule: its selector, then each property declaration.
 */
public abstract class StyleHandler {

  /**
   * @param rule The rule to visit.
   */
  public void visitRule(StyleRuleInfo rule) {
    visitSelector(rule.getSelector());
    for (PropertyDeclaration decl : rule.getDeclarations()) {
      visitPropertyDeclaration(decl);
    }
  }

  /**
   * @param selector The selector of the rule.
   */
  public abstract void visitSelector(Selector selector);

  /**
   * @param decl A declaration of the rule.
   */
  public abstract void visitPropertyDeclaration(PropertyDeclaration decl);

  /**
   * @param propName The property name.
   * @param value The value: a lexical unit chain, or <code>null</code>.
   * @return The units of the chain, in order.
   */
  protected List<LexicalUnit> toLexicalUnits(String propName, Object value) {
    List<LexicalUnit> units = new ArrayList<LexicalUnit>();
    // A value that is not a LexicalUnit, including null, gives an empty list; the property name is
    // not used.
    if (value instanceof LexicalUnit) {
      // Follows the next links from the first unit, so the list holds the whole chain from that
      // unit onward.
      for (LexicalUnit u = (LexicalUnit) value; u != null; u = u.getNextLexicalUnit()) {
        units.add(u);
      }
    }
    return units;
  }

  /**
   * Writes one unit as CSS text.
   * 
   * @param out Where to write.
   * @param unit The unit.
   * @throws IOException When writing fails.
   */
  protected void writeLexicalUnit(Writer out, LexicalUnit unit) throws IOException {
    switch (unit.getLexicalUnitType()) {
      case LexicalUnit.SAC_STRING_VALUE:
        out.write('\'');
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled: it's becomes 'it\'s'.
        out.write(unit.getStringValue().replace("\\", "\\\\").replace("'", "\\'"));
        out.write('\'');
        break;
      case LexicalUnit.SAC_IDENT:
        out.write(unit.getStringValue());
        break;
      case LexicalUnit.SAC_URI:
        // Only single quotes are escaped in a URI.
        out.write("url('" + unit.getStringValue().replace("'", "\\'") + "')");
        break;
      case LexicalUnit.SAC_ATTR:
        out.write("attr(" + unit.getStringValue() + ")");
        break;
      case LexicalUnit.SAC_INTEGER:
        out.write(Integer.toString(unit.getIntegerValue()));
        break;
      case LexicalUnit.SAC_OPERATOR_COMMA:
        out.write(',');
        break;
      case LexicalUnit.SAC_OPERATOR_SLASH:
        out.write('/');
        break;
      case LexicalUnit.SAC_INHERIT:
        out.write("inherit");
        break;
      case LexicalUnit.SAC_FUNCTION:
      case LexicalUnit.SAC_RGBCOLOR:
      case LexicalUnit.SAC_COUNTER_FUNCTION:
      case LexicalUnit.SAC_COUNTERS_FUNCTION:
      case LexicalUnit.SAC_RECT_FUNCTION:
        // The function name is written before the parentheses, and then the parameters, each
        // written by this same method.
        out.write(unit.getFunctionName());
        out.write('(');
        for (LexicalUnit p = unit.getParameters(); p != null; p = p.getNextLexicalUnit()) {
          writeLexicalUnit(out, p);
          // A space goes between two parameters unless one of them is a comma, so the parameters 1
          // , 2 , 3 of rgb are written as "rgb(1,2,3)".
          if (p.getNextLexicalUnit() != null && p.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA
              && p.getNextLexicalUnit().getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA) {
            out.write(' ');
          }
        }
        out.write(')');
        break;
      default:
        // Any other type is written as a number with its unit: 12.0 with "px" gives "12px", and
        // 1.5 with "em" gives "1.5em".
        float f = unit.getFloatValue();
        out.write(f == Math.rint(f) ? Integer.toString((int) f) : Float.toString(f));
        if (unit.getDimensionUnitText() != null) {
          out.write(unit.getDimensionUnitText());
        }
    }
  }
}
