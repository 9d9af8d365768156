package ro.dalvetec.contentcompletion.ant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.componentscollector.components.CollectedComponent;
import ro.dalvetec.componentscollector.components.CollectedProperty;
import ro.dalvetec.componentscollector.components.ComponentType;
import ro.dalvetec.contentcompletion.xml.AttributeValuesResolver;
import ro.dalvetec.contentcompletion.xml.CIValue;

/**
 * Base class for Ant content completion.
 *
 */
public abstract class AbstractAntCompletion extends AttributeValuesResolver {

  /**
   * Ant context identification for content completion.
   */
  protected AntContext antContext;  
  
  /**
   * Constructor.
   */
  public AbstractAntCompletion(AntContext antContext) {
    this.antContext = antContext;
  }
  
  /**
   * Add ant entities to the existing list merging resolved values with existing ones using name match
   *
   * @param preResultList The existing values.
   * @param resolvedProps The components collected from the build file.
   * @param preferListValues The list value flag of the created values.
   * @param isParameter If <code>true</code> the property is inserted as is, otherwise a closing
   * <code>}</code> is appended.
   * @param checkForVariableSyntax If <code>true</code> the <code>${</code> prefix is also inserted.
   * @return The merge entities together with existing ones.
   */
  protected static final CIValue[] mergeValues(List<CIValue> preResultList, 
          List<CollectedComponent> resolvedProps, boolean preferListValues, boolean isParameter, boolean checkForVariableSyntax) {
    // With no collected components, the result is just the given values.
    if (resolvedProps == null || resolvedProps.isEmpty()) {
      return preResultList.toArray(new CIValue[0]);
    }
    // Works on a copy, so the caller's list is not changed.
    List<CIValue> mergedResults = new ArrayList<>(preResultList);
    for (CollectedComponent resolvedEntity : resolvedProps) {
      String entityName = resolvedEntity.getName();
      if (entityName != null) {
        // Create completion value for resolved entity with already existing name
        int type = 0;
        String annotation = null;
        String insertString = null;
        ComponentType componentType = ComponentType.fromType(resolvedEntity.getType());
        // Maps the component type to the CIValue type code. Unknown component types keep 0.
        switch (componentType) {
          case PROPERTY: {
            if (resolvedEntity instanceof CollectedProperty) {
              CollectedProperty prop = (CollectedProperty)resolvedEntity;
              // A property without a value is dropped entirely.
              if (prop.hasValue()) { // has value
                type = 8;
                
                String value = prop.getValue();
                if (value != null && !value.trim().isEmpty()) {
                  StringBuilder annotationBuilder = new StringBuilder();
                  annotationBuilder.append("<html><body>\n");
                  annotationBuilder.append("<b>Ant property</b>\n");
                  annotationBuilder.append("<p>").append(value).append("</p>\n");
                  annotationBuilder.append("</body></html>");
                  annotation = annotationBuilder.toString();
                }
                
                // Only properties get an explicit insert string. For the other types it stays
                // null.
                insertString = entityName;
              } else { // undefined
                entityName = null;
              }
            } else { // unknown case of property
              entityName = null;
            }
            break;
          }
          case TARGET: {
            type = 9;
            break;
          }
          case EXTENSION_POINT: {
            type = 10;
            break;
          }          
          case REFERENCE: {
            type = 11;
            break;
          }
          default: {
            break;
          }
        }
        
        if (entityName != null) {
          CIValue newRes = null;
          // Properties get AntPropertyValue, so the same ${ } wrapping applies as for the other
          // proposals.
          if (ComponentType.fromType(resolvedEntity.getType()) == ComponentType.PROPERTY) {
            newRes = new AntPropertyCompletion.AntPropertyValue(entityName, preferListValues, annotation, insertString, isParameter, checkForVariableSyntax);
          } else {
            newRes = new CIValue(entityName, preferListValues, annotation, insertString, type);
          }
          Iterator<CIValue> iter = mergedResults.iterator();
          while (iter.hasNext()) {
            CIValue element = iter.next();
            // Only the first equal value is removed. The collected one then goes to the end of the
            // list, so the order shifts.
            if (Equaler.verifyEquals(newRes, element)) {
              // Remove existing element and add the new one
              iter.remove();
              break;
            }
          }
          // Add resolved entity
          mergedResults.add(newRes);
        }
      }
    }
    return mergedResults.toArray(new CIValue[0]);
  }

  /** 
   * Tells if autocompletion refers to a property context.
   *  
   * @param valuePrefixBeforeCaret The value prefix.
   * @param attributeName The attribute name.
   *  
   * @return If is a property context <code>true</code>.
   */
  protected boolean isPropertyContext(String valuePrefixBeforeCaret, String attributeName) {
    boolean propCtx = false;
    // A property-name attribute is a property context whatever its value.
    if (AntAttributes.isPropertyAttribute(attributeName)) {
      // The attribute value is a property name
      propCtx = true;
    } else if (valuePrefixBeforeCaret != null) {
      // Check for an unclosed ${ that is not escaped as $${
      int startPropCallBeforeCaretIndex = valuePrefixBeforeCaret.lastIndexOf("${");
      if (startPropCallBeforeCaretIndex != -1 
          && (startPropCallBeforeCaretIndex == 0 || (startPropCallBeforeCaretIndex > 0
              && ('$' != valuePrefixBeforeCaret.charAt(startPropCallBeforeCaretIndex - 1))))
          && startPropCallBeforeCaretIndex > valuePrefixBeforeCaret.lastIndexOf("}")) {
        propCtx = true;
      }
    } 
    
    return propCtx;
  }

  /**
   * Tells if autocompletion refers to a built-in function context.
   * 
   * @param valuePrefixBeforeCaret The value prefix.
   * @param valueBeforeActivationChar The full text value.
   * @param attributeName The attribute name.
   * 
   * @return If is a property context <code>true</code>.
   */
  protected boolean isFunctionCallContext(String valuePrefixBeforeCaret,
          String valueBeforeActivationChar, String attributeName) {
    // For example, a value ending in "${toString:" expects a reference name, not a property name.
    return isPropertyContext(valuePrefixBeforeCaret, attributeName) 
          && (valueBeforeActivationChar.endsWith("${toString:") 
              || valueBeforeActivationChar.endsWith("${ant.refid:"));
  }  
}
