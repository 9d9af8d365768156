/*
 * Stands in for the option callback of the Markdown converter adapter jar (an outside program
 * that is not served by any registry). The converter asks it whether heading levels should be
 * corrected in the DITA output.
 */
package com.valtevik.md;

/**
 * Options the host gives to the converter.
 */
public interface ExternalOptionProvider {

  /**
   * @return <code>true</code> to correct heading levels, <code>null</code> when not known.
   */
  Boolean shouldCorrectHeadingLevels();
}
