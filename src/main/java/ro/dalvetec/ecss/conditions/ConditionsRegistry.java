/*
 * Holds two switches, both on at start, that the Author page reads to decide whether to apply the
 * DITAVAL filters and whether to show the profiling styles. DEFAULT can be given another instance
 * with set, so a reference taken earlier may no longer be the shared one.
 */
package ro.dalvetec.ecss.conditions;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What the Author page does with profiling: whether it filters the content through the DITAVAL
 * filters (of the condition set and of the ditavalref elements), and whether it shows the
 * profiling colors and styles.
 */
public class ConditionsRegistry {

  /**
   * The registry of the application.
   */
  public static final AtomicReference<ConditionsRegistry> DEFAULT = new AtomicReference<>(new ConditionsRegistry());

  /**
   * Both switches are volatile, so a change made on one thread is seen by readers on other
   * threads. Each switch is written and read on its own, and no lock ties the two together.
   */
  private volatile boolean filteringEnabled = true;
  private volatile boolean stylingEnabled = true;

  /**
   * @return <code>true</code> when the content is filtered through the DITAVAL filters.
   */
  public boolean isFilteringEnabled() {
    return filteringEnabled;
  }

  /**
   * @param enabled <code>true</code> to filter the content through the DITAVAL filters.
   */
  public void setFilteringEnabled(boolean enabled) {
    this.filteringEnabled = enabled;
  }

  /**
   * @return <code>true</code> when the profiling colors and styles are shown.
   */
  public boolean isStylingEnabled() {
    return stylingEnabled;
  }

  /**
   * @param enabled <code>true</code> to show the profiling colors and styles.
   */
  public void setStylingEnabled(boolean enabled) {
    this.stylingEnabled = enabled;
  }
}
