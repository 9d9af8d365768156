/*
 * Describes one ANT run: build file and working folder (both may hold editor variables), JVM
 * arguments, display flags and two parameter lists. antParams holds the values passed to the
 * build, kept unique by name through addANTParam. predefinedParams holds the names the scenario
 * type defines, which isPredefined checks by name alone. Neither list is ever null, because the
 * setters swap null for an empty list. clone deep-copies the passed parameters so an edited copy
 * cannot change the stored scenario.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.ant;

import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;
import ro.dalvetec.options.SerializableList;

/**
 * A transformation scenario run by ANT: the build file, its working directory, the JVM arguments
 * and the parameters passed to the build, among which the ones the scenario type defines.
 */
public class ANTScenario extends Scenario {

  /**
   * The build file, may hold editor variables.
   */
  private String buildFilePath;

  /**
   * The working directory, may hold editor variables.
   */
  private String workingDir;

  /**
   * The JVM arguments of the build.
   */
  private String jvmArgs;

  /**
   * <code>true</code> to show the console of the build even when it succeeds.
   */
  private boolean showConsoleAlways;

  /**
   * <code>true</code> for a scenario the framework defines.
   */
  private boolean defaultScenario;

  /**
   * <code>true</code> to open the result in the browser.
   */
  private boolean openInBrowser;

  /**
   * The parameters passed to the build.
   */
  private SerializableList<ANTParameter> antParams = new SerializableList<ANTParameter>();

  /**
   * The parameters the scenario type defines: they are reset, never removed.
   */
  private SerializableList<ANTParameter> predefinedParams = new SerializableList<ANTParameter>();

  /**
   * Constructor, for persistence.
   */
  public ANTScenario() {
  }

  /**
   * Constructor.
   *
   * @param name The scenario name.
   */
  public ANTScenario(String name) {
    // Hands the name and the string "ANT" to the Scenario constructor.
    super(name, "ANT");
  }

  /**
   * Sets a parameter: it replaces the parameter with the same name.
   *
   * @param param The parameter.
   */
  public void addANTParam(ANTParameter param) {
    // Linear search by name. A match is replaced in place, keeping its position: adding b' to [a,
    // b] gives [a, b'].
    for (int i = 0; i < antParams.size(); i++) {
      // Stored parameters must have non-null names, or this call throws NullPointerException.
      if (antParams.get(i).getName().equals(param.getName())) {
        antParams.set(i, param);
        return;
      }
    }
    // A new name goes at the end, so the list keeps insertion order.
    antParams.add(param);
  }

  /**
   * @param name A parameter name.
   *
   * @return The parameter, <code>null</code> if the scenario has none of that name.
   */
  public ANTParameter getANTParam(String name) {
    // Returns the first parameter whose name matches. A null name finds nothing, since
    // equals(null) is false.
    for (ANTParameter param : antParams) {
      if (param.getName().equals(name)) {
        return param;
      }
    }
    return null;
  }

  /**
   * @return The parameters passed to the build.
   */
  public SerializableList<ANTParameter> getANTParams() {
    // Returns the live list, so changes made through it change the scenario.
    return antParams;
  }

  /**
   * @param antParams The parameters passed to the build.
   */
  public void setANTParams(SerializableList<ANTParameter> antParams) {
    // Null becomes an empty list, so loops over the parameters never have to check for null.
    this.antParams = antParams != null ? antParams : new SerializableList<ANTParameter>();
  }

  /**
   * @param predefinedParams The parameters the scenario type defines.
   */
  public void setPredefinedParams(SerializableList<ANTParameter> predefinedParams) {
    // Same null rule as setANTParams.
    this.predefinedParams = predefinedParams != null ? predefinedParams : new SerializableList<ANTParameter>();
  }

  /**
   * @param param A parameter.
   *
   * @return <code>true</code> if the scenario type defines a parameter of that name.
   */
  public boolean isPredefined(ANTParameter param) {
    // Only names are compared; the value, type and description of either parameter do not matter.
    for (ANTParameter predefined : predefinedParams) {
      if (predefined.getName().equals(param.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The build file, may hold editor variables.
   */
  public String getBuildFilePath() {
    return buildFilePath;
  }

  /**
   * @param buildFilePath The build file, may hold editor variables.
   */
  public void setBuildFilePath(String buildFilePath) {
    this.buildFilePath = buildFilePath;
  }

  /**
   * @return The working directory, may hold editor variables.
   */
  public String getWorkingDir() {
    return workingDir;
  }

  /**
   * @param workingDir The working directory, may hold editor variables.
   */
  public void setWorkingDir(String workingDir) {
    this.workingDir = workingDir;
  }

  /**
   * @return The JVM arguments of the build.
   */
  public String getJVMArgs() {
    return jvmArgs;
  }

  /**
   * @param jvmArgs The JVM arguments of the build.
   */
  public void setJVMArgs(String jvmArgs) {
    this.jvmArgs = jvmArgs;
  }

  /**
   * @return <code>true</code> to show the console of the build even when it succeeds.
   */
  public boolean isShowConsoleAlways() {
    return showConsoleAlways;
  }

  /**
   * @param showConsoleAlways <code>true</code> to show the console of the build even when it succeeds.
   */
  public void setShowConsoleAlways(boolean showConsoleAlways) {
    this.showConsoleAlways = showConsoleAlways;
  }

  /**
   * @return <code>true</code> for a scenario the framework defines.
   */
  public boolean isDefaultScenario() {
    return defaultScenario;
  }

  /**
   * @param defaultScenario <code>true</code> for a scenario the framework defines.
   */
  public void setDefaultScenario(boolean defaultScenario) {
    this.defaultScenario = defaultScenario;
  }

  /**
   * @return <code>true</code> to open the result in the browser.
   */
  public boolean isOpenInBrowser() {
    return openInBrowser;
  }

  /**
   * @param openInBrowser <code>true</code> to open the result in the browser.
   */
  public void setOpenInBrowser(boolean openInBrowser) {
    this.openInBrowser = openInBrowser;
  }

  @Override
  public Object clone() {
    ANTScenario clone = (ANTScenario) super.clone();
    // A new list filled with cloned parameters, so editing a value in the copy leaves the
    // original's parameters unchanged.
    clone.antParams = new SerializableList<ANTParameter>();
    for (ANTParameter param : antParams) {
      clone.antParams.add((ANTParameter) param.clone());
    }
    // The predefined parameters are not cloned one by one, unlike antParams.
    clone.predefinedParams = new SerializableList<ANTParameter>(predefinedParams);
    return clone;
  }
}
