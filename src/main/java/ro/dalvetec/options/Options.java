/*
 * An OptionsMap subtype that adds no behavior and only forwards the lazy flag and the defaults to
 * the inherited constructor.
 */
package ro.dalvetec.options;

/**
 * An options map read from and written to one options file (for example a .framework file).
 */
public class Options extends OptionsMap {
  /**
   * Constructor.
   *
   * @param lazy     <code>true</code> to keep the change events until they are fired.
   * @param defaults The defaults, <code>null</code> ({@code OptionConstants.DEFAULT_MODE}) for
   *                 a map that holds only what its file has.
   */
  public Options(boolean lazy, DefaultOptions defaults) {
    super(lazy, defaults);
  }
}
