package ro.dalvetec.exml.workspace.api.editor.transformation;

import java.net.URL;
import java.util.List;

/**
 * What the API tells about a transformation scenario that can run for an editor.
 */
public interface ITransformationScenarioInformation {

  /**
   * @return The name of the scenario.
   */
  String getName();

  /**
   * @return The input XML URL of the scenario (with editor variables), may be <code>null</code>.
   */
  String getInputXMLURL();

  /**
   * @return The stylesheet URL of the scenario (with editor variables), may be <code>null</code>.
   */
  String getInputXSLURL();

  /**
   * @return The URLs of the results the scenario produces: the other result files first, the
   *         main result last.
   */
  List<URL> getOutputURLs();

  /**
   * Shows a result of the scenario the way the application shows transformation results.
   *
   * @param url One of the output URLs.
   */
  void showResult(URL url);
}
