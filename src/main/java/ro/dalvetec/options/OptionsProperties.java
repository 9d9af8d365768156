/*
 * Makes an Options subclass whose constructor forwards the lazy flag to Options and passes null as
 * the second argument.
 */
package ro.dalvetec.options;

import ro.dalvetec.exml.options.OptionSerialization;

/**
 * Options read from or written to a text (a .framework file), with no defaults behind them.
 */
public class OptionsProperties extends Options {

  /**
   * @param lazy <code>true</code> to keep the change events until they are fired.
   * @param config How the options are serialized.
   */
  public OptionsProperties(boolean lazy, OptionSerialization config) {
    super(lazy, null);
  }
}
