/*
 * Resolves scenario names to scenario objects, looking first among the document type's scenarios
 * and then among the global ones. The global array comes from a supplier that is asked only when a
 * name is missing from the associated scenarios, and at most once while it returns a non-null
 * array. Resolution stops at the first unmatched name, and no partial list is returned.
 */
package ro.dalvetec.exml.editor.scenarios.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ro.dalvetec.exml.editor.scenario.BaseScenario;

/**
 * Finds scenarios by name: first among the scenarios of the document type, then among the
 * global ones.
 */
public final class ScenarioFinder {

  private ScenarioFinder() {
  }

  /**
   * A requested name matches no scenario.
   */
  public static class ScenarioNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The name not found.
     */
    private final String scenarioName;

    /**
     * @param scenarioName The name not found.
     */
    public ScenarioNotFoundException(String scenarioName) {
      // The exception message includes the missing name, and the name is also kept in
      // scenarioName.
      super("Scenario not found: " + scenarioName);
      this.scenarioName = scenarioName;
    }

    /**
     * @return The name not found.
     */
    public String getScenarioName() {
      return scenarioName;
    }
  }

  /**
   * @param names The names, in the order the scenarios are wanted.
   * @param associated The scenarios of the document type, searched first.
   * @param global Gives the global scenarios; asked only when a name is not among the
   *        associated ones.
   * @return One scenario for each name, in the order of the names.
   * @throws ScenarioNotFoundException For the first name that matches no scenario.
   */
  public static List<BaseScenario> findScenarios(String[] names, BaseScenario[] associated,
      Supplier<BaseScenario[]> global) throws ScenarioNotFoundException {
    // The list is sized for one result per name. A null names array throws NullPointerException
    // here.
    List<BaseScenario> found = new ArrayList<>(names.length);
    BaseScenario[] globalScenarios = null;
    for (String name : names) {
      BaseScenario scenario = find(name, associated);
      if (scenario == null) {
        // The global array is fetched lazily and then reused. If the supplier returns null,
        // globalScenarios stays null and the supplier is asked again for the next missing name.
        if (globalScenarios == null) {
          globalScenarios = global.get();
        }
        scenario = find(name, globalScenarios);
      }
      // Example: for names ["A", "B"] where only "A" is associated and no global scenario is named
      // "B", "A" is found and then the exception names "B".
      if (scenario == null) {
        throw new ScenarioNotFoundException(name);
      }
      // A name given twice yields the same scenario object twice.
      found.add(scenario);
    }
    return found;
  }

  /**
   * @return The first scenario with the name, <code>null</code> if none.
   */
  private static BaseScenario find(String name, BaseScenario[] scenarios) {
    if (scenarios != null) {
      for (BaseScenario scenario : scenarios) {
        // Null entries are skipped, and the first match wins, so duplicate names resolve to the
        // earliest scenario in the array. A null name throws NullPointerException.
        if (scenario != null && name.equals(scenario.getName())) {
          return scenario;
        }
      }
    }
    return null;
  }
}
