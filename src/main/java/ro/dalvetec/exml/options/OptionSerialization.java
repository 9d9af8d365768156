/*
 * Describes which keys an option file may hold, either as {key, type} pairs or as null for all
 * keys; DEFAULT_CONFIG uses null.
 */
package ro.dalvetec.exml.options;

/**
 * How option files outside the user options (.framework files, exported options) are read and
 * written: with no defaults behind the values read, and every key written.
 */
public final class OptionSerialization {

  /**
   * The setup of the framework and exported option files.
   */
  public static final OptionSerialization DEFAULT_CONFIG = new OptionSerialization(null);

  /**
   * The keys that may be written, each as {key, type}, <code>null</code> for all.
   */
  private final Object[][] knownTypes;

  /**
   * @param knownTypes The keys that may be written, each as {key, type}, <code>null</code> for all.
   */
  public OptionSerialization(Object[][] knownTypes) {
    // The array is kept by reference, not copied, so later changes to it show through
    // getKnownTypes.
    this.knownTypes = knownTypes;
  }

  /**
   * @return The keys that may be written, each as {key, type}, <code>null</code> for all.
   */
  public Object[][] getKnownTypes() {
    return knownTypes;
  }
}
