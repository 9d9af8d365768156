/*
 * Answers whether an Ant attribute holds a property name, by exact lookup in a fixed set of names
 * built once when the class loads.
 */
package ro.dalvetec.contentcompletion.ant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Ant attributes whose value is the name of a property.
 */
public final class AntAttributes {

  /**
   * The attributes naming a property (of property, condition, available, uptodate...) or testing
   * one (if, unless).
   */
  private static final Set<String> PROPERTY_ATTRIBUTES = new HashSet<String>(
      Arrays.asList("property", "if", "unless", "addproperty", "outputproperty", "errorproperty",
          "resultproperty", "timeoutproperty", "failureproperty", "errorProperty", "failureProperty"));

  /**
   * No instances.
   */
  private AntAttributes() {
  }

  /**
   * @param attributeName The qualified name of an attribute, may be <code>null</code>.
   * @return <code>true</code> if its value is a property name.
   */
  public static boolean isPropertyAttribute(String attributeName) {
    // The match is case sensitive, which is why camel-case spellings such as errorProperty are
    // listed next to the lower-case ones; a null name gives false.
    return attributeName != null && PROPERTY_ATTRIBUTES.contains(attributeName);
  }
}
