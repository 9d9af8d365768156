/*
 * Suggests Ant property names for attribute values, and for attributes that define a property. The
 * constructor fills two fixed lists: Ant built-in properties, and JVM system properties read once
 * at that time. getPossibleValues first decides whether the caret is in a property reference or a
 * set context. It then gathers candidates from property-defining elements in the document, the two
 * fixed lists, the transformation scenario parameters, and condition, available and uptodate
 * elements. Finally mergeValues replaces candidates with the collected PROPERTY components. Each
 * candidate is an AntPropertyValue, which adds the "${" and "}" around its name when it is
 * inserted.
 */
package ro.dalvetec.contentcompletion.ant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.componentscollector.components.ComponentType;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;

/**
 * Suggest input for attribute values that contain property references and for attributes that create
 * new properties.
 * 
 */
public class AntPropertyCompletion extends AbstractAntCompletion {

  /**
   * Templates only: each request copies these entries through the sibling constructor with that
   * request's wrapping flags, so the flags stored here are never used for insertion.
   */
  private final List<CIValue> builtInProperties = new ArrayList<>();
  private final List<CIValue> systemProperties = new ArrayList<>();
  
  /**
   * Initialize the built-in properties.
   */
  public AntPropertyCompletion(AntContext antContext) {
    // The lists are filled after super so that the Ant context is already set.
    super(antContext);
    addBuiltInProperties();
    addSystemProperties();
  }

  private void addBuiltInProperties() {
    builtInProperties.add(new AntPropertyValue("basedir", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" + "    <p>The absolute path of the project's basedir (as set\n" +
            "      with the basedir attribute of &lt;project&gt;).</p>\n" + "  </body>\n" + "</html>", "basedir"));
    builtInProperties.add(new AntPropertyValue("ant.file", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" + "    <p>The absolute path of the buildfile.</p>\n" + "  </body>\n" +
            "</html>", "ant.file"));
    builtInProperties.add(new AntPropertyValue("ant.version", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" + "    <p>The version of Ant.</p>\n" + "  </body>\n" + "</html>",
            "ant.version"));
    builtInProperties.add(new AntPropertyValue("ant.project.name", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>The name of the project that is currently executing; it is set in the name attribute of <project>.<p>\n" +
            "  </body>\n" + "</html>", "ant.project.name"));
    builtInProperties.add(new AntPropertyValue("ant.project.default-target", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>The name of the currently executing project's default target;  it is set via the default attribute of <project>.</p>\n" +
            "  </body>\n" + "</html>", "ant.project.default-target"));
    builtInProperties.add(new AntPropertyValue("ant.project.invoked-targets", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>A comma separated list of the targets that have been specified on the command line (the IDE, an <ant> task ...) when invoking the current project.</p>\n" +
            "  </body>\n" + "</html>", "ant.project.invoked-targets"));
    builtInProperties.add(new AntPropertyValue("ant.java.version", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>The JVM version Ant detected; currently it can hold the values \"1.7\", \"1.6\", \"1.5\", \"1.4\",  \"1.3\" and \"1.2\".</p>\n" +
            "  </body>\n" + "</html>", "ant.java.version"));
    builtInProperties.add(new AntPropertyValue("ant.core.lib", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" + "    <p>The absolute path of the ant.jar file.</p>\n" +
            "  </body>\n" + "</html>", "ant.core.lib"));
    builtInProperties.add(new AntPropertyValue("ant.home", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" + "    <p>The home directory of Ant.</p>\n" + "  </body>\n" +
            "</html>", "ant.home"));
    builtInProperties.add(new AntPropertyValue("ant.library.dir", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>The directory that has been used to load Ant's jars from. In most cases this is ANT_HOME/lib.</p>\n" +
            "  </body>\n" + "</html>", "ant.library.dir"));
    // The caret position of 9 (the length of "toString:") leaves the caret after the colon so the
    // reference name can be typed; once wrapped with "${", getAfterInsertCaretPosition moves it to
    // 11, just past "${toString:".
    builtInProperties.add(new AntPropertyValue("toString", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>Any Ant type which has been declared with a reference can have its string value extracted by using the ${toString:} operation, with the name of the reference listed after the toString: text.</p>" +
            "<p>The toString() method of the Java class instance that is referenced is invoked.</p>" +
            "<p>All built in types strive to produce useful and relevant output in such an instance.</p>\n" +
            "  </body>\n" + "</html>", "toString:", false, "toString:".length()));
    builtInProperties.add(new AntPropertyValue("ant.refid", true, "<html>\n" + "    <body>\n" +
            "    <b>Ant built-in property</b>\n" +
            "    <p>Any Ant type which has been declared with a reference can also be used as a property by using the ${ant.refid:} operation, with the name of the reference listed after the ant.refid: text.</p>" +
            "<p>The difference between this operation and ${toString:} is that ${ant.refid:} will expand to the referenced object itself. In most circumstances the toString method will be invoked anyway, for example if the ${ant.refid:} is surrounded by other text.</p>" +
            "  </body>\n" + "</html>", "ant.refid:", false, "ant.refid:".length()));
  }
  
  /**
   * Add Java system properties to suggestion list.
   */
  private void addSystemProperties() {
    // Keys and values go through String.valueOf, so a non-String entry becomes its text and a
    // missing value becomes "null" instead of failing.
    Properties systemProperties = System.getProperties();
    for (Object element : systemProperties.keySet()) {
      CIValue value = createSystemProperty(String.valueOf(element), String.valueOf(systemProperties.get(element)));
      this.systemProperties.add(value);
    }
  }


  /**
   * Create the system property completion proposal.
   * 
   * @param name The property name.
   * @param value The property value.
   * 
   * @return The completion proposal.
   */
  private CIValue createSystemProperty(String name, String value) {
    StringBuilder builder = new StringBuilder();
    builder.append("<html>\n");
    builder.append("    <body>\n");
    builder.append("    <b>System property</b>\n");
    // String.valueOf never gives null here; a blank value only drops the paragraph, and the
    // proposal is still created.
    if (!value.trim().isEmpty()) {
      builder.append("    <p>");
      builder.append(value);
      builder.append("</p>\n");
    }
    builder.append("  </body>\n");
    builder.append("</html>");
    return new AntPropertyValue(name, true, builder.toString(), name);
  }

  /**
   * Suggests the property names for an attribute value.
   */
  @Override
  public CIValue[] getPossibleValues(WhatPossibleValuesHasAttributeContext context) {
    // The return value.
    CIValue[] result = null;
    
    // The prefix drives the property-context check, while the text before the activation character
    // is used both for the function-call check and for deciding whether "${" has already been
    // typed.
    String valuePrefixBeforeCaret = context.getCurrentValuePrefix();
    String valueBeforeActivationChar = context.getCurrentValueBeforeActivationChar();
    String attributeName = context.getAttributeName();
    
    // Checked separately because a set context gets proposals even when the value is not inside
    // "${".
    boolean isSetContext = isSetContext(attributeName, context.getParentElement());
    // Inside "${toString:" or "${ant.refid:" a reference name is expected, not a property, so no
    // property is proposed there unless the attribute is a set context.
    if (
        (isPropertyContext(valuePrefixBeforeCaret, attributeName) && !isFunctionCallContext(valuePrefixBeforeCaret, valueBeforeActivationChar, attributeName))
        || isSetContext) {
      // The prefix "${" is added only when the attribute holds a property name and the value has
      // no "${" yet; for example, an empty value gives "${name}", while a value already containing
      // "${" gives "name}".
      boolean addPropertyCall = AntAttributes.isPropertyAttribute(attributeName) && !valueBeforeActivationChar.contains("${");
      List<CIValue> preResultList = new ArrayList<>();

      // Properties defined by <property> tags outside <ant> and <subant>, not shadowed by a preceding <local>.
      String xpathExpresion = "//*[not(self::ant) and not(self::subant)]/property[not (preceding-sibling::local/@name = @name)]";
      // The true flag reads the name from the name attribute. The XPath excludes property elements
      // nested in ant or subant, and those whose name matches a preceding sibling local element.
      preResultList.addAll(collectXPathValues(context, xpathExpresion, true, isSetContext, addPropertyCall));
      
      // Add built-in properties list to the pre-result list.
      for (CIValue currentValue: builtInProperties) {
        // Rewrapping with this request's flags: in a set context the name is inserted bare,
        // otherwise with a closing "}".
        preResultList.add(new AntPropertyValue(currentValue, isSetContext, addPropertyCall));
      }
      // Add java system properties
      for (CIValue currentValue: systemProperties) {
        preResultList.add(new AntPropertyValue(currentValue, isSetContext, addPropertyCall));
      }
      
      // Add the transformation scenario parameters.
      Set<CIValue> scenarioProperties = createParameterValues(isSetContext, addPropertyCall);
      // The set comes from a HashSet, so these parameters are appended in no fixed order.
      preResultList.addAll(scenarioProperties);
      
      // Other possible Ant properties
      xpathExpresion = "//condition[not (preceding-sibling::local/@name = @property)]";
      // These three queries pass false, so the name is read from the property attribute. Names
      // declared by a preceding sibling local element are skipped.
      preResultList.addAll(collectXPathValues(context, xpathExpresion, false, isSetContext, addPropertyCall));
      xpathExpresion = "//*[not(self::condition)]/available[not (preceding-sibling::local/@name = @property)]";
      preResultList.addAll(collectXPathValues(context, xpathExpresion, false, isSetContext, addPropertyCall));
      xpathExpresion = "//*[not(self::condition)]/uptodate[not (preceding-sibling::local/@name = @property)]";
      preResultList.addAll(collectXPathValues(context, xpathExpresion, false, isSetContext, addPropertyCall));
      
      // Get the result list.
      result = mergeValues(preResultList, antContext.getComponents(ComponentType.PROPERTY), true, isSetContext, addPropertyCall);
    }
    // Stays null when the caret is in no property context and no set context, or is in a function
    // call.
    return result;
  }

  /**
   * Create the set of framework specific properties(used in the current Transformation Scenario).
   * @param plainProperty If <code>true</code> the property is inserted as is, otherwise a closing
   * <code>}</code> is appended.
   * @param checkForVariableSyntax If <code>true</code> the <code>${</code> prefix is also inserted.
   * @return The properties.
   */
  private Set<CIValue> createParameterValues(boolean plainProperty, boolean checkForVariableSyntax) {
    // Add parameter values for the given scenario into auto-complete model.
    AntTransformationScenario scenario = antContext.getScenario();
    // Stays empty when there is no scenario or it has no parameters, so the caller can add it
    // without a null check.
    Set<CIValue> parameterValues = new HashSet<>(0);
    if (scenario != null) {
      Set<ANTParameter> parameters = scenario.getParameters();
      if (parameters != null) {
        for (ANTParameter currentParameter: parameters) {
          String paramName = currentParameter.getName();
          String description = currentParameter.getDescription();
          
          StringBuilder builder = new StringBuilder();
          builder.append("<html>\n");
          builder.append("    <body>\n");
          builder.append("    <b>Transformation scenario parameter</b>\n");
          if (description != null && !description.trim().isEmpty()) {
            builder.append("    <p>");
            builder.append(description);
            builder.append("</p>\n");
          }
          builder.append("  </body>\n");
          builder.append("</html>");
          // The two flags are forwarded unchanged, so parameters are wrapped in the same way as
          // the other candidates.
          parameterValues.add(new AntPropertyValue(paramName, true, builder.toString(), paramName, plainProperty, checkForVariableSyntax));
        }
      }
    }
    return parameterValues;
  }
  
  /**
   * Tells if autocompletion refers to a <set> context.
   * 
   * @param attName The attribute localname.
   * @param parentElement The context parent node.
   * @return true if in set context.
   */
  private static boolean isSetContext(String attName, ContextElement parentElement) {
    // The local element is matched on its qualified name and needs the name attribute; set is
    // matched on the attribute's local name, so a prefixed set attribute also counts.
    return ("local".equals(parentElement.getQName()) && "name".equals(attName))
        || "set".equals(BasicXmlUtil.getLocalName(attName));
  }

  /**
   * Collect values for auto-completion based on an XPath expression.
   * 
   * @param context The content completion context.
   * @param xpathExpresion The xpath expression for search.
   * @param isPropertyName <code>true</code> to read the property name from the <code>name</code>
   * attribute, <code>false</code> to read it from the <code>property</code> attribute.
   * @param setCtx Tells if search is done in a <set> context.
   * @param addPropertyCall If <code>true</code> the <code>${</code> prefix is also inserted.
   * @return The result list
   */
  private static List<CIValue> collectXPathValues(WhatPossibleValuesHasAttributeContext context, 
          String xpathExpresion, boolean isPropertyName, boolean setCtx, boolean addPropertyCall) {
    List<CIValue> preResultList = new ArrayList<>();
    // The raw list can hold non-element results; only Element instances are used below.
    List evaluatedElements = context.executeXPath(xpathExpresion, null, false);
    if (evaluatedElements != null) {
      Iterator iter = evaluatedElements.iterator();
      while (iter.hasNext()) {
        Object object = iter.next();
        if (object instanceof Element) {
          Element property = (Element) object;
          // DOM getAttribute returns an empty string for a missing attribute, so elements without
          // the name are skipped by the emptiness check.
          String name = isPropertyName ? property.getAttribute("name") : property.getAttribute("property");
          String value = property.getAttribute("value");
          
          if (!name.isEmpty()) {
            String annotationStr = null;
            // A missing or blank value attribute leaves the annotation null, so the proposal has
            // no documentation.
            if (!value.trim().isEmpty()) {
              // Build documentation.
              StringBuilder builder = new StringBuilder();
              builder.append("<html><body>\n");
              builder.append("<b>Ant property</b>\n");
              builder.append("<p>").append(value).append("</p>\n");
              builder.append("</body></html>");
              annotationStr = builder.toString();
            }

            // One proposal per matching element: the same name defined twice yields two entries
            // here.
            AntPropertyValue prop = 
                new AntPropertyValue(name, true, annotationStr, name, setCtx, addPropertyCall);
            preResultList.add(prop);
          }
        }
      }
    }
    return preResultList;
  }
  
  /**
   * <code>CIValue</code> subclass used to handle <code>${ }</code> wrapping
   * of Ant property completion proposals.
   */
  public static class AntPropertyValue extends CIValue {
    /**
     * When <code>true</code> the <code>${</code> prefix is also inserted.
     */
    private boolean wrapsVariable = false;
    
    /**
     * If <code>true</code> the value is inserted as is, otherwise a closing
     * <code>}</code> is appended.
     */
    private boolean plainValue;    
    
    /**
     * Both flags are false, so getInsertString appends "}" without "${"; for example, "ant.home"
     * gives "ant.home}".
     */
    public AntPropertyValue(String value, boolean isListValue, String annotation, String insertString) {
      this(value, isListValue, annotation, insertString, false, false);
    }
    
    /**
     * Type 8 matches the type mergeValues gives to resolved properties that have a value.
     */
    public AntPropertyValue(String value, boolean isListValue, String annotation, String insertString, 
            boolean plainProperty, boolean checkForVariableSyntax) {
      // 8 is the property value type
      super(value, isListValue, annotation, insertString, 8);
      this.plainValue = plainProperty;
      this.wrapsVariable = checkForVariableSyntax;
    }

    /**
     * The sibling's raw insert string and caret position are taken, not its wrapped ones, so the
     * braces of an earlier wrapping are never added twice.
     */
    public AntPropertyValue(CIValue sibling, boolean plainProperty, boolean checkForVariableSyntax) {
      super(sibling.getValue(), sibling.isListValue(), sibling.getAnnotation(),
              insertStringOf(sibling), 8,
              sibling.isDefaultValue(), caretPositionOf(sibling));
      this.plainValue = plainProperty;
      this.wrapsVariable = checkForVariableSyntax;
    }

    /**
     * Sets only the caret position; the flags keep their defaults of false until the sibling
     * constructor copies the value with real flags.
     */
    public AntPropertyValue(String value, boolean isListValue,
        String annotation, String insertString, boolean defaultValue,
        int afterInsertCaretPos) {
      super(value, isListValue, annotation, 
          insertString, 8, defaultValue, afterInsertCaretPos);
    }

    /**
     * @see ro.dalvetec.contentcompletion.xml.CIValue#getInsertString()
     */
    @Override
    public String getInsertString() {
      // Example for "ant.home": plain gives "ant.home"; not plain with wrapping gives
      // "${ant.home}"; not plain without wrapping gives "ant.home}".
      StringBuilder builder = new StringBuilder();
      String insertString = super.getInsertString();
      if (plainValue) {
        return insertString;
      } else {
        if (wrapsVariable) {
          builder.append("${");
        }
        // Append insert string and ending brackets
        builder.append(insertString).append("}");
        
        return builder.toString();
      }
    }
    
    /**
     * @see ro.dalvetec.contentcompletion.xml.CIValue#getAfterInsertCaretPosition()
     */
    @Override
    public int getAfterInsertCaretPosition() {
      // Move the caret with 2 positions to the right 
      // to compensate the "${" characters.
      int afterInsertCaretPosition = super.getAfterInsertCaretPosition();
      // The value -1 is returned unchanged, so only an explicit position is shifted; the shift
      // matches the two characters of "${", which getInsertString adds only when not plain and
      // wrapping.
      if (afterInsertCaretPosition != -1 
          && !plainValue && wrapsVariable) {
        afterInsertCaretPosition += 2;
      }
      return afterInsertCaretPosition;
    }

    /**
     * Reading the unwrapped value from an AntPropertyValue avoids picking up the "${" and "}" its
     * own override would add.
     */
    private static String insertStringOf(CIValue sibling) {
      return sibling instanceof AntPropertyValue
              ? ((AntPropertyValue) sibling).plainInsertString()
              : sibling.getInsertString();
    }

    /**
     * Same reason as insertStringOf: the unshifted caret is copied so the new value adds the "${"
     * offset only once.
     */
    private static int caretPositionOf(CIValue sibling) {
      return sibling instanceof AntPropertyValue
              ? ((AntPropertyValue) sibling).plainCaretPosition()
              : sibling.getAfterInsertCaretPosition();
    }

    /**
     * Bypasses the override to expose the stored insert string without braces.
     */
    private String plainInsertString() {
      return super.getInsertString();
    }

    /**
     * Bypasses the override to expose the caret position before the "${" shift.
     */
    private int plainCaretPosition() {
      return super.getAfterInsertCaretPosition();
    }
  }

}
