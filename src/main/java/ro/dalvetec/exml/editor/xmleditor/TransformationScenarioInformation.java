/*
 * Immutable description of one scenario, given out through the workspace API: its name, input XML
 * and stylesheet URLs, and result URLs. Showing a result is passed to a callback given at
 * construction; with no callback, showResult does nothing.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import ro.dalvetec.exml.workspace.api.editor.transformation.ITransformationScenarioInformation;

/**
 * The information given through the API about a transformation scenario.
 */
public class TransformationScenarioInformation implements ITransformationScenarioInformation {

  private final String name;
  private final String inputXMLURL;
  private final String inputXSLURL;
  private final List<URL> outputURLs;
  /**
   * Shows a result, <code>null</code> when results cannot be shown.
   */
  private final Consumer<URL> resultShower;

  /**
   * @param name The scenario name.
   * @param inputXMLURL The input XML URL, may be <code>null</code>.
   * @param inputXSLURL The stylesheet URL, may be <code>null</code>.
   * @param outputURLs The result URLs.
   * @param resultShower Shows a result, <code>null</code> when results cannot be shown.
   */
  public TransformationScenarioInformation(String name, String inputXMLURL, String inputXSLURL,
      List<URL> outputURLs, Consumer<URL> resultShower) {
    this.name = name;
    this.inputXMLURL = inputXMLURL;
    this.inputXSLURL = inputXSLURL;
    // The list is wrapped, not copied: later changes to the caller's list show through here, but
    // callers of getOutputURLs cannot change it; a null list throws NullPointerException.
    this.outputURLs = Collections.unmodifiableList(outputURLs);
    this.resultShower = resultShower;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getInputXMLURL() {
    return inputXMLURL;
  }

  @Override
  public String getInputXSLURL() {
    return inputXSLURL;
  }

  @Override
  public List<URL> getOutputURLs() {
    return outputURLs;
  }

  @Override
  public void showResult(URL url) {
    // With no shower the call does nothing, so API callers need not check first.
    if (resultShower != null) {
      resultShower.accept(url);
    }
  }
}
