/*
 * Stands in for Saxonica's commercial ProfessionalTransformerFactory (Saxon PE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Saxon PE transformer factory (not present).
 */
public class ProfessionalTransformerFactory extends TransformerFactoryImpl {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param config The configuration.
   */
  public ProfessionalTransformerFactory(ProfessionalConfiguration config) {
    super(config);
  }
}
