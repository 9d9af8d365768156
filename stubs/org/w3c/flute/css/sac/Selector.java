/*
 * Stands in for the forked Flute CSS parser's selector type (the served SAC 1.3 has no writing
 * of selectors): a parsed CSS selector that writes itself back as CSS text.
 */
package org.w3c.flute.css.sac;

import java.io.IOException;
import java.io.Writer;

/**
 * Parsed CSS selector.
 */
public interface Selector {

  /**
   * Writes the selector as CSS text.
   *
   * @param writer The target.
   * @throws IOException if writing fails.
   */
  void writeTo(Writer writer) throws IOException;
}
