package ro.dalvetec.ecss.dita.map.checker.condition;

import java.net.URL;
import java.util.Stack;

import org.xml.sax.Attributes;

import ro.dalvetec.ecss.dita.validation.context.DocumentContext;
import ro.dalvetec.exml.validate.scanners.ScanLocationDelegate;

/**
 * Element filter interface.
 */
public interface ElementFilter {
  
  /**
   * Checks if the element should be processed by the validator or not. If the
   * element must not be validated then it belongs to the excluded set of elements
   * and should not be validated and its children.
   *
   * @param ctx The document context
   *
   * @param qName The element QName
   *
   * @param atts The element attributes
   *
   * @param del The {@link ScanLocationDelegate} linked to this filter
   *
   * @param documentURL The document URL of validated data which corresponds to
   * the current element
   *
   * @param parents The stack containing the list of all elements in which was
   * nested the current element
   *
   * @param checkSubjectAttrs True if must check subject scheme attrs value
   *
   *
   * @return True if the element correspond to current filtering conditions
   *
   */
  boolean accept(DocumentContext ctx, String qName,
      Attributes atts, ScanLocationDelegate del,
      URL documentURL, Stack<String> parents, boolean checkSubjectAttrs);
  
  /**
   * Pop the top element from inclusion stack
   */
  void pop();

  /**
   * Is element excluded.
   * @return true bypass the element and its children
   */
  boolean isExcluded();
  
  /**
   * When true it forces the DITA Map Validator to force the display
   * of the messages even if the elements which generate the message is not to
   * be processed by the validator {@link #accept(DocumentContext, String, Attributes, ScanLocationDelegate, URL, Stack, boolean)}.
   * 
   * @return <code>true</code> if this filter forces messages.
   */
  default boolean isForced() {
    // By default, messages from elements this filter rejects are not forced. Implementations that
    // need those messages shown regardless must override this.
    return false;
  }

  /**
   * Clears the state kept while elements are accepted, so the filter starts again as for a new
   * document. By default there is no state.
   */
  default void reset() {
    // No state by default.
  }
}
