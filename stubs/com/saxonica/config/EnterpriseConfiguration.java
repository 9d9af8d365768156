/*
 * Stands in for Saxonica's commercial EnterpriseConfiguration (Saxon EE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

import net.sf.saxon.lib.SchemaURIResolver;

/**
 * Saxon EE configuration (not present).
 */
public class EnterpriseConfiguration extends ProfessionalConfiguration {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param resolver The schema resolver.
   */
  public void setSchemaURIResolver(SchemaURIResolver resolver) {
    throw new NoClassDefFoundError("Saxon EE/PE is not present");
  }
}
