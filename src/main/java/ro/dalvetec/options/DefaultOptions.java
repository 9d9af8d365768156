package ro.dalvetec.options;

/**
 * The default values of options: an options map without defaults of its own, read when a key
 * has no value set.
 */
public class DefaultOptions extends OptionsMap {

  /**
   * Creates empty defaults.
   */
  public DefaultOptions() {
    super(false, null);
  }
}
