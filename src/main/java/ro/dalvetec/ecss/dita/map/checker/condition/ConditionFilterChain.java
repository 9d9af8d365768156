/*
 * Combines a base filter and a stack of DITAVAL filters into one ElementFilter. accept is the AND
 * of all their answers, and isExcluded is true as soon as any filter is excluded. pop and reset go
 * to every filter, the base first and then the chain from the bottom of the stack up.
 */
package ro.dalvetec.ecss.dita.map.checker.condition;

import java.net.URL;
import java.util.Stack;

import org.xml.sax.Attributes;

import ro.dalvetec.ecss.dita.validation.context.DocumentContext;
import ro.dalvetec.exml.validate.scanners.ScanLocationDelegate;

/**
 * Filters elements through a base filter and the filters of a chain of DITAVAL references: an
 * element is kept only when every filter keeps it.
 */
public class ConditionFilterChain implements ElementFilter {

  private final ElementFilter base;
  /**
   * Iterated from the bottom of the stack, so the outermost reference is asked first; the stack is
   * held, not copied.
   */
  private final Stack<ElementFilter> chain;

  /**
   * @param base The base filter, may be null.
   * @param chain The filters of the DITAVAL references, outermost first.
   */
  public ConditionFilterChain(ElementFilter base, Stack<ElementFilter> chain) {
    this.base = base;
    this.chain = chain;
  }

  @Override
  public boolean accept(DocumentContext ctx, String qName, Attributes atts, ScanLocationDelegate del,
      URL documentURL, Stack<String> parents, boolean checkSubjectAttrs) {
    // Every filter sees the element, so each keeps its own stack in step.
    boolean accepted = base == null
        || base.accept(ctx, qName, atts, del, documentURL, parents, checkSubjectAttrs);
    for (ElementFilter f : chain) {
      // A rejection by the base or by an earlier filter does not stop the loop, and the result is
      // false if any single filter said false.
      accepted &= f.accept(ctx, qName, atts, del, documentURL, parents, checkSubjectAttrs);
    }
    return accepted;
  }

  @Override
  public void pop() {
    if (base != null) {
      base.pop();
    }
    for (ElementFilter f : chain) {
      f.pop();
    }
  }

  @Override
  public boolean isExcluded() {
    // One exclusion is enough, and a null base counts as not excluded.
    if (base != null && base.isExcluded()) {
      return true;
    }
    for (ElementFilter f : chain) {
      if (f.isExcluded()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void reset() {
    if (base != null) {
      base.reset();
    }
    for (ElementFilter f : chain) {
      f.reset();
    }
  }
}
