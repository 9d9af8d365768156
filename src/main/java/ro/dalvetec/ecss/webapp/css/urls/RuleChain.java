/*
 * Rewrites a CSS value tree with an ordered list of rules. apply starts at the top with no parent.
 * For each unit, rewrite tries the rules in order and uses the first one that matches. A function
 * that no rule matches is copied, with each of its parameters rewritten in the same way and linked
 * into a new chain. Any other unmatched unit is returned as it is.
 */
package ro.dalvetec.ecss.webapp.css.urls;

import java.util.List;

import org.w3c.css.sac.LexicalUnit;

/**
 * Rewrites a CSS value with a list of rules: each unit, at any depth inside functions, is
 * transformed by the first rule that matches it. The value is copied; the input is not changed.
 */
public class RuleChain {
  /**
   * A rewrite rule.
   */
  public interface Rule {
    /**
     * @param ctx A unit.
     * @param nextCtx The function whose parameters hold the unit, or <code>null</code> at the top.
     * @return <code>true</code> if the rule rewrites the unit.
     */
    boolean matches(LexicalUnit ctx, LexicalUnit nextCtx);

    /**
     * @param input A unit the rule matches.
     * @return The rewritten unit.
     */
    LexicalUnit transform(LexicalUnit input);
  }

  /**
   * The rules, in order.
   */
  private final List<Rule> rules;

  /**
   * @param rules The rules, in order.
   */
  public RuleChain(List<Rule> rules) {
    this.rules = rules;
  }

  /**
   * @param unit A unit (for a function, with its parameters).
   * @return The rewritten unit; its next and previous links are those of the input.
   */
  public LexicalUnit apply(LexicalUnit unit) {
    // A null parent tells the rules that the unit is at the top level.
    return rewrite(unit, null);
  }

  /**
   * @param unit A unit.
   * @param parent The function holding it, or <code>null</code>.
   * @return The rewritten copy.
   */
  private LexicalUnit rewrite(LexicalUnit unit, LexicalUnit parent) {
    for (Rule rule : rules) {
      if (rule.matches(unit, parent)) {
        // The first matching rule wins and its result is used as it is, so the units inside a
        // matched function are not visited.
        return rule.transform(unit);
      }
    }
    // Only SAC_FUNCTION is copied and descended into; rgb, counter and rect units that no rule
    // matches are returned unchanged.
    if (unit.getLexicalUnitType() == LexicalUnit.SAC_FUNCTION) {
      UrlLexicalUnit copy = new UrlLexicalUnit(unit);
      UrlLexicalUnit first = null;
      UrlLexicalUnit last = null;
      for (LexicalUnit p = unit.getParameters(); p != null; p = p.getNextLexicalUnit()) {
        LexicalUnit rewritten = rewrite(p, unit);
        // Each parameter gets its own UrlLexicalUnit, because its links are reset below. A rule's
        // result is used directly only when it is already a UrlLexicalUnit different from the
        // input; anything else is wrapped in a new copy, so the links of the input chain are never
        // changed.
        UrlLexicalUnit linked = rewritten instanceof UrlLexicalUnit && rewritten != p
            ? (UrlLexicalUnit) rewritten : new UrlLexicalUnit(rewritten);
        // Links each copy to the one before it and clears its next link, so the new chain holds
        // only the rewritten parameters, in their original order.
        linked.setPreviousLexicalUnit(last);
        linked.setNextLexicalUnit(null);
        if (last != null) {
          last.setNextLexicalUnit(linked);
        } else {
          first = linked;
        }
        last = linked;
      }
      // The copy was made with the input's parameters, so they are replaced here by the new chain;
      // a function with no parameters gets null.
      copy.setParameters(first);
      return copy;
    }
    return unit;
  }
}
