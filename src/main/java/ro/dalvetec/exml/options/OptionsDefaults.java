/*
 * Holds the one DefaultOptions instance that Options builds its map over, plus four sample
 * profiling attributes: audience, platform and product with their values, and otherprops with
 * none. Each sample is built with the same true flag, a single space and the DITA* pattern, and
 * these are passed to ProfileConditionInfoPO as they stand. The array and its elements are created
 * once, when the class loads, and every reader shares them.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.options.DefaultOptions;

/**
 * The default values of the application options, and the samples the application ships with.
 */
public final class OptionsDefaults {

  /**
   * The default option values.
   */
  public static final DefaultOptions DEFAULT = new DefaultOptions();

  /**
   * The sample DITA profiling attributes shipped with the application, shown until the user
   * defines attributes of his own.
   */
  public static final ProfileConditionInfoPO[] SAMPLE_PROFILING_CONDITIONS = new ProfileConditionInfoPO[] {
      new ProfileConditionInfoPO("audience", "Audience", true, new ProfileConditionValuePO[] {
          new ProfileConditionValuePO("novice", "The user is new to the product"),
          new ProfileConditionValuePO("expert", "The user knows the product well"),
          new ProfileConditionValuePO("admin", "The user administers the product")},
          " ", "DITA*"),
      new ProfileConditionInfoPO("platform", "Platform", true, new ProfileConditionValuePO[] {
          new ProfileConditionValuePO("windows", "Windows"),
          new ProfileConditionValuePO("mac", "macOS"),
          new ProfileConditionValuePO("linux", "Linux")},
          " ", "DITA*"),
      new ProfileConditionInfoPO("product", "Product", true, new ProfileConditionValuePO[] {
          new ProfileConditionValuePO("basic", "The basic edition"),
          new ProfileConditionValuePO("pro", "The professional edition")},
          " ", "DITA*"),
      new ProfileConditionInfoPO("otherprops", "Other properties", true, new ProfileConditionValuePO[] {},
          " ", "DITA*")
  };

  /**
   * No instances; only the static values are used.
   */
  private OptionsDefaults() {
  }
}
