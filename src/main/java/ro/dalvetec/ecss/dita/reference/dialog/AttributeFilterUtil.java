package ro.dalvetec.ecss.dita.reference.dialog;

import java.util.Iterator;
import java.util.List;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.component.AuthorEditorAccess;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.css.Stylesheet;
import ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Specific utility methods related to attribute filtering.
 */
public final class AttributeFilterUtil {

  /**
   * Private constructor.
   */
  private AttributeFilterUtil() {
    // Throwing here stops instantiation even through reflection.
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Checks if the attribute {@code attrName} should be filtered or not.
   * 
   * @param attrFilterProvider The attributes filter provider.
   * @param attrName The name of the attribute to check.
   * @param hasElement {@code true} if the target element is present,
   * {@code false} if we have just CI element.
   * @param targetElement The target element.
   * @param elementInfo The CI element that serves as target element.
   * @return {@code true} if the attribute should NOT be filtered.
   */
  public static boolean shouldKeepAttribute(
      AuthorAttributesDisplayFilter attrFilterProvider, 
      String attrName,
      boolean hasElement,
      AuthorElement targetElement,
      CIElement elementInfo) {
    
    // With no filter configured, every attribute is kept.
    boolean apply = true;
    if(attrFilterProvider != null) {
      // There is a filter configured
      
      boolean shouldFilter = true;
      // With a target element, the filter sees the real element. Otherwise it only sees the CI
      // element description. The two calls pass different last arguments.
      if(hasElement) {
        // Check the attribute from the target element context
        shouldFilter = attrFilterProvider.shouldFilterAttribute(targetElement, attrName, 4);
      } else {
        // Check the attribute from the context of the CI element
        shouldFilter = attrFilterProvider.shouldFilterAttribute(elementInfo, attrName, 5);
      }
      
      apply = !shouldFilter; // We have to invert, because this is a filter and not a check
    }
    
    return apply;
  }
  
  /**
   * Filter the profile condition using the active display attributes policies.
   * 
   * @param authorAccess Author access.
   * @param targetElement The target element used for filtering.
   * @param elementInfo The current CI element info.
   * @param conditions Conditions.
   */
  public static void filterConditions(
      AuthorEditorAccess authorAccess, 
      AuthorElement targetElement, 
      CIElement elementInfo,
      List<ProfileConditionInfoPO> conditions) {
    if(conditions != null) {
      // authorAccess is dereferenced whenever conditions is non-null, so it must not be null in
      // that case.
      Stylesheet styleSheet = authorAccess.getEditorComponent().getStylesheet();
      if(styleSheet != null) {
        AuthorAttributesDisplayFilter attrFilterProvider = styleSheet.getAttributesDisplayFilter();
        if(attrFilterProvider != null) {
          // Filtered conditions are removed through the iterator, which edits the caller's list in
          // place without a ConcurrentModificationException.
          Iterator<ProfileConditionInfoPO> conditionsIterator = conditions.iterator();
          while(conditionsIterator.hasNext()) {
            ProfileConditionInfoPO cpc = conditionsIterator.next();
            // A null target element switches the check to the CI element context.
            if(!shouldKeepAttribute(attrFilterProvider, cpc.getAttributeName(), targetElement != null, 
                targetElement, elementInfo)) {
              // Filtered
              conditionsIterator.remove();
            }
          }
        }
      }
    }
  }

}
