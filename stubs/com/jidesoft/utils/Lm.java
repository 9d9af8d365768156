/*
 * Stands in for JIDE's commercial licence manager Lm, which jide-oss lacks. The commercial
 * licence manager is not present: loading this class fails as if it were absent, so every key
 * is refused and callers take their "JIDE not present" path.
 */
package com.jidesoft.utils;

/**
 * JIDE licence manager (not present).
 */
public final class Lm {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("The JIDE commercial licence manager is not present: no key is accepted");
    }
  }

  private Lm() {
  }

  /**
   * Refuses the key: the class cannot be loaded.
   *
   * @param company The company name.
   * @param product The product name.
   * @param key The licence key.
   */
  public static void verifyLicense(String company, String product, String key) {
    throw new NoClassDefFoundError("The JIDE commercial licence manager is not present: no key is accepted");
  }
}
