package ro.dalvetec.exml.editor.scenario;

import java.net.URL;

/**
 * Told when the transformation or validation scenarios of a document change.
 */
public interface ScenarioListener {

  /**
   * @param scenario The scenario changed.
   * @param type The kind of change.
   */
  void scenarioUpdated(BaseScenario scenario, byte type);

  /**
   * @return The document whose scenarios are followed, <code>null</code> for all.
   */
  URL getMonitoredURL();
}
