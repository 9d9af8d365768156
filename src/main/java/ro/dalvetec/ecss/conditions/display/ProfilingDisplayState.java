/*
 * Holds four display switches for profiled content as an immutable value. They are fixed in the
 * constructor and only read afterwards, so a changed setting needs a new instance.
 */
package ro.dalvetec.ecss.conditions.display;

/**
 * How the editor shows profiled content.
 */
public class ProfilingDisplayState {

  private final boolean showProfilingAttributes;
  private final boolean showColorsAndStyles;
  /**
   * True means filtered-out content stays visible; ProfilingDisplayManager sets it to the opposite
   * of the registry's filtering switch.
   */
  private final boolean showExcludedContent;
  /**
   * Independent of the other three flags; nothing here checks how the flags combine.
   */
  private final boolean applyDitavalrefFilters;

  /**
   * @param showProfilingAttributes <code>true</code> if the profiling attributes are shown.
   * @param showColorsAndStyles     <code>true</code> if the profiling colors and styles are shown.
   * @param showExcludedContent     <code>true</code> if the content filtered out is still shown.
   * @param applyDitavalrefFilters  <code>true</code> if the filters of ditavalref elements apply.
   */
  public ProfilingDisplayState(boolean showProfilingAttributes, boolean showColorsAndStyles,
      boolean showExcludedContent, boolean applyDitavalrefFilters) {
    this.showProfilingAttributes = showProfilingAttributes;
    this.showColorsAndStyles = showColorsAndStyles;
    this.showExcludedContent = showExcludedContent;
    this.applyDitavalrefFilters = applyDitavalrefFilters;
  }

  /** @return <code>true</code> if the profiling attributes are shown. */
  public boolean isShowProfilingAttributes() {
    return showProfilingAttributes;
  }

  /** @return <code>true</code> if the profiling colors and styles are shown. */
  public boolean isShowColorsAndStyles() {
    return showColorsAndStyles;
  }

  /** @return <code>true</code> if the content filtered out is still shown. */
  public boolean isShowExcludedContent() {
    return showExcludedContent;
  }

  /** @return <code>true</code> if the filters of ditavalref elements apply. */
  public boolean isApplyDitavalrefFilters() {
    return applyDitavalrefFilters;
  }
}
