/*
 * Stands in for Saxonica's commercial ProfessionalConfiguration (Saxon PE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

import java.io.Reader;

import net.sf.saxon.Configuration;

/**
 * Saxon PE configuration (not present).
 */
public class ProfessionalConfiguration extends Configuration {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param reader The licence key.
   */
  public void supplyLicenseKey(Reader reader) {
    // Saxon PE reads the licence key here; this stub throws instead.
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }
}
