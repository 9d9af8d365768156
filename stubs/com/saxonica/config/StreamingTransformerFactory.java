/*
 * Stands in for Saxonica's commercial StreamingTransformerFactory (Saxon EE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

/**
 * Saxon EE streaming transformer factory (not present).
 */
public class StreamingTransformerFactory extends EnterpriseTransformerFactory {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }

  /**
   * @param config The configuration.
   */
  public StreamingTransformerFactory(EnterpriseConfiguration config) {
    super(config);
  }
}
