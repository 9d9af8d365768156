/*
 * Keeps one shared, process-wide table from a document's location to the scenarios attached to it,
 * each flagged as also applied as validation or not. Callers fetch the single instance through
 * getInstance, add attachments with associate, and read them back with getScenarios, either all of
 * them or only the validation ones. Both methods synchronize on the instance, so the table can be
 * used from several threads.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.editor.scenario.BaseScenario;

/**
 * The transformation scenarios associated with documents, and which of them are also applied as
 * validation.
 */
public class ScenarioRegistry {

  /**
   * The instance.
   */
  private static final ScenarioRegistry INSTANCE = new ScenarioRegistry();

  /**
   * The associations: document location to its scenarios.
   */
  private final Map<String, List<Association>> associations = new LinkedHashMap<String, List<Association>>();

  /**
   * A scenario associated with a document.
   */
  private static final class Association {
    /**
     * The scenario.
     */
    private final Scenario scenario;
    /**
     * <code>true</code> if the scenario is also applied as validation.
     */
    private final boolean asValidation;

    /**
     * @param scenario The scenario.
     * @param asValidation <code>true</code> if it is also applied as validation.
     */
    private Association(Scenario scenario, boolean asValidation) {
      this.scenario = scenario;
      this.asValidation = asValidation;
    }
  }

  /**
   * @return The instance.
   */
  public static ScenarioRegistry getInstance() {
    // Created eagerly when the class loads, so every caller shares one table.
    return INSTANCE;
  }

  /**
   * Associates a scenario with a document.
   *
   * @param document The document location.
   * @param scenario The scenario.
   * @param asValidation <code>true</code> if the scenario is also applied as validation.
   */
  public synchronized void associate(URL document, Scenario scenario, boolean asValidation) {
    // Keys are the URL's external form, so two URL objects spelling the same text share one list.
    // Nothing removes duplicates: associating the same scenario twice makes getScenarios return it
    // twice. Unlike getScenarios, a null document throws NullPointerException here.
    associations.computeIfAbsent(document.toExternalForm(), k -> new ArrayList<Association>())
        .add(new Association(scenario, asValidation));
  }

  /**
   * @param document The document location.
   * @param validationOnly <code>true</code> for only the scenarios applied as validation.
   * @return The scenarios associated with the document.
   */
  public synchronized List<BaseScenario> getScenarios(URL document, boolean validationOnly) {
    // A fresh list is built on every call and is never null, so callers may change it without
    // touching the registry.
    List<BaseScenario> scenarios = new ArrayList<BaseScenario>();
    // A null document, or a location never associated, leaves list null and yields the empty
    // result.
    List<Association> list = document != null ? associations.get(document.toExternalForm()) : null;
    if (list != null) {
      for (Association association : list) {
        // With validationOnly false every association passes. With true, only those associated
        // with asValidation true pass: for [A(false), B(true)] the result is [B].
        if (!validationOnly || association.asValidation) {
          scenarios.add(association.scenario);
        }
      }
    }
    return scenarios;
  }
}
