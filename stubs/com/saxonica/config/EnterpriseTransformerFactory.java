/*
 * Stands in for Saxonica's commercial EnterpriseTransformerFactory (Saxon EE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

/**
 * Saxon EE transformer factory (not present).
 */
public class EnterpriseTransformerFactory extends ProfessionalTransformerFactory {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param config The configuration.
   */
  public EnterpriseTransformerFactory(EnterpriseConfiguration config) {
    super(config);
  }
}
