/*
 * Names the defaults given to option maps that are read from files, which is none.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.DefaultOptions;

/**
 * Constants of the options maps.
 */
public final class OptionConstants {
  /**
   * The defaults of a map read from an options file: none, the map holds only what the file has.
   */
  public static final DefaultOptions DEFAULT_MODE = null;

  private OptionConstants() {
  }
}
