/*
 * Holds the settings of one transformation scenario on top of BaseScenario, including its
 * stylesheet parameters and the advanced options of each transformer. updateParameters fills
 * parameter values by name from a map. clone gives the copy its own extension array, options map
 * and cloned parameters, so changing the copy's values does not reach the original.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

import java.util.Map;

import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.options.SerializableList;

/**
 * A transformation scenario: the input, the stylesheet, the transformer and its parameters, and
 * what is done with the result.
 */
public class Scenario extends BaseScenario {

  /**
   * All the transformation scenario types.
   */
  private static final String[] ALL_TYPES = {
    "XML", "XSL", "XQUERY", "XML_XQUERY", "XQUERY/JSON", "XSL/JSON", "JSON/XSL", "JSON/XQERY",
    "FO", "SQL", "ANT", "DITAMAP", "XPROC", "XML_CHEMISTRY"
  };

  private String inputXMLURL;
  private String inputXSLURL;
  private String xslTransformer;
  private String locationToOpenInBrowserURL;
  /**
   * Null until set; clone and the getter both accept null.
   */
  private String[] extensions;
  /**
   * Starts empty, but the setter may replace it with null, and both updateParameters and clone
   * allow for that.
   */
  private SerializableList<TransformationParameter> xsltParams = new SerializableList<TransformationParameter>();
  /**
   * Keyed by transformer name, so each transformer keeps its own options and switching
   * transformers does not lose them.
   */
  private Map<String, Object> advancedOptions = new java.util.HashMap<String, Object>();

  /**
   * Constructor.
   */
  public Scenario() {
    super();
  }

  /**
   * @param name The name.
   * @param type The type.
   */
  public Scenario(String name, String type) {
    super(name, type);
  }

  /**
   * @return All the transformation scenario types.
   */
  public static String[] getAllScenarioTypes() {
    // A copy is returned, so callers cannot change the shared list of types.
    return ALL_TYPES.clone();
  }

  public String getInputXMLURL() { return inputXMLURL; }
  public void setInputXMLURL(String inputXMLURL) { this.inputXMLURL = inputXMLURL; }
  public String getInputXSLURL() { return inputXSLURL; }
  public void setInputXSLURL(String inputXSLURL) { this.inputXSLURL = inputXSLURL; }
  /** @return The transformer (engine) name. */
  public String getXslTransformer() { return xslTransformer; }
  public void setXslTransformer(String xslTransformer) { this.xslTransformer = xslTransformer; }
  public String getLocationToOpenInBrowserURL() { return locationToOpenInBrowserURL; }
  public void setLocationToOpenInBrowserURL(String url) { this.locationToOpenInBrowserURL = url; }
  /** @return The extension jars of the transformer. */
  public String[] getExtensions() { return extensions; }
  /**
   * The array is stored as given, so the caller's later changes to it are visible here.
   */
  public void setExtensions(String[] extensions) { this.extensions = extensions; }
  /** @return The stylesheet parameters. */
  public SerializableList<TransformationParameter> getXsltParams() { return xsltParams; }
  public void setXsltParams(SerializableList<TransformationParameter> xsltParams) { this.xsltParams = xsltParams; }

  /**
   * @param transformer A transformer name.
   *
   * @return The advanced options of the transformer, <code>null</code> if not set.
   */
  public Object getAdvancedOptions(String transformer) {
    // Returns null both for a transformer with no entry and for one stored with a null value.
    return advancedOptions.get(transformer);
  }

  /**
   * @param transformer A transformer name.
   * @param options Its advanced options.
   */
  public void setAdvancedOptions(String transformer, Object options) {
    advancedOptions.put(transformer, options);
  }

  /**
   * Sets the values of the stylesheet parameters named in the map.
   *
   * @see ro.dalvetec.exml.editor.scenario.BaseScenario#updateParameters(java.util.Map)
   */
  @Override
  public void updateParameters(Map<String, String> parameters) {
    // A null map or a null parameter list leaves every value as it is.
    if (parameters == null || xsltParams == null) {
      return;
    }
    for (int i = 0; i < xsltParams.size(); i++) {
      TransformationParameter p = xsltParams.get(i);
      // Only parameters named in the map change. Map names with no matching parameter are ignored,
      // and a name mapped to null sets that value to null.
      if (parameters.containsKey(p.getName())) {
        p.setValue(parameters.get(p.getName()));
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object clone() {
    // The fields below are replaced on the result so the copy does not share the array, map or
    // parameter list of the original.
    Scenario s = (Scenario) super.clone();
    if (extensions != null) {
      s.extensions = extensions.clone();
    }
    // The map itself is copied, but the option objects in it are the same instances in both
    // scenarios.
    s.advancedOptions = new java.util.HashMap<String, Object>(advancedOptions);
    if (xsltParams != null) {
      s.xsltParams = new SerializableList<TransformationParameter>();
      for (int i = 0; i < xsltParams.size(); i++) {
        // Each parameter is cloned, so setting a value on the copy through updateParameters leaves
        // the original unchanged.
        s.xsltParams.add((TransformationParameter) xsltParams.get(i).clone());
      }
    }
    return s;
  }
}
