/*
 * Builds a ProfilingDisplayState snapshot from two sources: the styling and filtering switches of
 * the default conditions registry, and two boolean options.
 */
package ro.dalvetec.ecss.conditions.display;

import ro.dalvetec.ecss.conditions.ConditionsRegistry;
import ro.dalvetec.exml.options.Options;

/**
 * Tells how the editor currently shows profiled content.
 */
public final class ProfilingDisplayManager {

  /**
   * The option telling whether the profiling attributes are shown.
   */
  public static final String SHOW_PROFILING_ATTRIBUTES = "profiling.show.attributes";

  /**
   * The option telling whether the filters of ditavalref elements apply.
   */
  public static final String APPLY_DITAVALREF_FILTERS = "profiling.apply.ditavalref.filters";

  private ProfilingDisplayManager() {
  }

  /**
   * @return The current display state: filtering and styling as the conditions registry has them,
   *         the rest from the options.
   */
  public static ProfilingDisplayState getDisplayState() {
    ConditionsRegistry registry = ConditionsRegistry.DEFAULT.get();
    Options options = Options.getInstance();
    // Excluded content is shown exactly when the registry has filtering off, hence the negation.
    // The state is read once, so later changes need a new call.
    return new ProfilingDisplayState(
        options.getBooleanProperty(SHOW_PROFILING_ATTRIBUTES),
        registry.isStylingEnabled(),
        !registry.isFilteringEnabled(),
        options.getBooleanProperty(APPLY_DITAVALREF_FILTERS));
  }
}
