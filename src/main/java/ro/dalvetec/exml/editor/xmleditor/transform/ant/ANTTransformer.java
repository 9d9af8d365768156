/*
 * Turns an ANT scenario into a running process. createCommandLine clones the scenario, lets
 * updateScenario repair it, and collects its parameters plus licence entries as properties through
 * a PropertiesTransformer. It then lays out the program, the build file and one -D argument per
 * property. run feeds that command to a ProcessBuilder in the scenario's working folder. Editor
 * variables in values and paths are expanded against the edited document's URL, or against null
 * when there is no editor or location. Subclasses can override updateScenario and
 * configureTransformer to adjust the copy and add properties.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.ant;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.URIResolver;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.editor.xmleditor.EditorComponent;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.transformer.LicensePropertyWriter;

/**
 * Runs ANT transformation scenarios: the build file of the scenario is run by the ANT program
 * (found through ANT_HOME or the PATH) in the working folder of the scenario, and the
 * parameters of the scenario are given as ANT properties. Subclasses fill in the scenarios of
 * their kind and add their own properties.
 */
public class ANTTransformer {

  /**
   * Creates a new scenario of the kind this transformer runs.
   *
   * @param name The scenario name.
   * @return The scenario, with the build file "build.xml" of the current folder.
   */
  public Scenario createScenario(String name) {
    // Both paths are left as editor variables and expanded against the edited document only when
    // the scenario runs.
    ANTScenario scenario = new ANTScenario(name);
    scenario.setWorkingDir("${cfd}");
    scenario.setBuildFilePath("${cfd}/build.xml");
    return scenario;
  }

  /**
   * Brings a stored scenario up to date before it runs (values the user cannot change).
   *
   * @param scenario The scenario about to run.
   */
  protected void updateScenario(ANTScenario scenario) {
    // Only null or blank values are replaced. createCommandLine calls this on a copy, so the
    // stored scenario keeps its value.
    if (scenario.getWorkingDir() == null || scenario.getWorkingDir().trim().isEmpty()) {
      scenario.setWorkingDir("${cfd}");
    }
  }

  /**
   * Sets the ANT properties of a run: each parameter of the scenario that has a value (or a
   * default value), with its editor variables expanded for the edited document.
   *
   * @param transformer Receives the properties as parameters.
   * @param scenario The scenario that runs.
   * @param editor The editor it runs from.
   */
  protected void configureTransformer(Transformer transformer, Scenario scenario, EditorComponent editor) {
    // Other scenario kinds add no properties.
    if (scenario instanceof ANTScenario) {
      // Without an editor or a location, expansion gets a null current file.
      URL location = editor != null ? editor.getEditorLocation() : null;
      String currentFile = location != null ? location.toExternalForm() : null;
      for (ANTParameter param : ((ANTScenario) scenario).getANTParams()) {
        // A set value wins over the default, even an empty one. A parameter with neither is left
        // out, so no -D is produced for it.
        String value = param.getValue() != null ? param.getValue() : param.getDefaultValue();
        if (value != null) {
          transformer.setParameter(param.getName(), EditorVariables.expandEditorVariables(value, currentFile));
        }
      }
    }
  }

  /**
   * Builds the command line that runs a scenario.
   *
   * @param scenario The scenario; a copy of it is brought up to date before use.
   * @param editor The editor it runs from.
   * @return The ANT command line: the program, the build file and one -D option per property.
   */
  public List<String> createCommandLine(ANTScenario scenario, EditorComponent editor) {
    // Clones first, so updateScenario and any subclass changes never reach the caller's scenario.
    ANTScenario toRun = (ANTScenario) scenario.clone();
    updateScenario(toRun);
    // Used only to collect name/value pairs in the order they are set; nothing is transformed.
    PropertiesTransformer properties = new PropertiesTransformer();
    configureTransformer(properties, toRun, editor);
    // The licence entries go with the properties of the run; with no licence there are none.
    Map<String, String> licenceEntries = new LinkedHashMap<>();
    LicensePropertyWriter.putLicenseEntries(licenceEntries);
    // putAll replaces a scenario property that has the same name, keeping that name's first
    // position.
    properties.getParameters().putAll(licenceEntries);
    URL location = editor != null ? editor.getEditorLocation() : null;
    String currentFile = location != null ? location.toExternalForm() : null;
    List<String> command = new ArrayList<>();
    // Argument order is program, "-f", build file path, then the properties.
    command.add(findAntProgram());
    command.add("-f");
    command.add(EditorVariables.expandEditorVariablesAsFilePath(toRun.getBuildFilePath(), currentFile));
    for (Map.Entry<String, Object> property : properties.getParameters().entrySet()) {
      // One argument per property: name "out" with value "/tmp/x" gives "-Dout=/tmp/x". Values are
      // turned into text by string concatenation.
      command.add("-D" + property.getKey() + "=" + property.getValue());
    }
    return command;
  }

  /**
   * Starts the ANT program for a scenario.
   *
   * @param scenario The scenario.
   * @param editor The editor it runs from.
   * @return The started process, its error stream merged into its output.
   * @throws IOException If the program cannot be started.
   */
  public Process run(ANTScenario scenario, EditorComponent editor) throws IOException {
    URL location = editor != null ? editor.getEditorLocation() : null;
    String currentFile = location != null ? location.toExternalForm() : null;
    // createCommandLine works on a repaired clone, but the working folder below is read from the
    // scenario passed in, falling back only when it is null.
    ProcessBuilder builder = new ProcessBuilder(createCommandLine(scenario, editor));
    String dir = EditorVariables.expandEditorVariablesAsFilePath(
        scenario.getWorkingDir() != null ? scenario.getWorkingDir() : "${cfd}", currentFile);
    // When the path is missing or not a directory, the process inherits the current directory of
    // this JVM.
    if (dir != null && new File(dir).isDirectory()) {
      builder.directory(new File(dir));
    }
    // Error output comes through the process's input stream. Callers must read that one stream, or
    // a full pipe can stall the build.
    builder.redirectErrorStream(true);
    return builder.start();
  }

  /**
   * @return The ANT program of ANT_HOME, or "ant" to be found in the PATH.
   */
  private static String findAntProgram() {
    // Windows runs the batch script; other platforms the plain launcher.
    String exe = PlatformDetector.isWin() ? "ant.bat" : "ant";
    String antHome = System.getenv("ANT_HOME");
    // ANT_HOME counts only when bin holds an actual file with that name; otherwise the bare name
    // is left for the operating system to find on the PATH.
    if (antHome != null) {
      File program = new File(new File(antHome, "bin"), exe);
      if (program.isFile()) {
        return program.getAbsolutePath();
      }
    }
    return exe;
  }

  /**
   * Collects the properties of an ANT run through the parameter calls of a transformer. It
   * transforms nothing.
   */
  public static class PropertiesTransformer extends Transformer {
    /**
     * The parameters, in the order they were set.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * The output properties, URI resolver and error listener exist only to satisfy the abstract
     * Transformer contract; createCommandLine reads only the parameters.
     */
    private final Properties output = new Properties();
    private URIResolver uriResolver;
    private ErrorListener errorListener;

    /**
     * @return The parameters, in the order they were set.
     */
    public Map<String, Object> getParameters() {
      return parameters;
    }

    @Override
    public void transform(Source xmlSource, Result outputTarget) {
      // Always throws, as this transformer only gathers properties.
      throw new UnsupportedOperationException("ANT properties are not a transformation");
    }

    @Override
    public void setParameter(String name, Object value) {
      // Setting an existing name replaces its value but keeps its first position.
      parameters.put(name, value);
    }

    @Override
    public Object getParameter(String name) {
      return parameters.get(name);
    }

    @Override
    public void clearParameters() {
      parameters.clear();
    }

    @Override
    public void setURIResolver(URIResolver resolver) {
      this.uriResolver = resolver;
    }

    @Override
    public URIResolver getURIResolver() {
      return uriResolver;
    }

    @Override
    public void setOutputProperties(Properties oformat) {
      // Replaces all output properties; null leaves them empty.
      output.clear();
      if (oformat != null) {
        output.putAll(oformat);
      }
    }

    @Override
    public Properties getOutputProperties() {
      // Returns a copy, so callers cannot change the stored properties through it.
      return (Properties) output.clone();
    }

    @Override
    public void setOutputProperty(String name, String value) {
      output.setProperty(name, value);
    }

    @Override
    public String getOutputProperty(String name) {
      return output.getProperty(name);
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
      this.errorListener = listener;
    }

    @Override
    public ErrorListener getErrorListener() {
      return errorListener;
    }
  }
}
