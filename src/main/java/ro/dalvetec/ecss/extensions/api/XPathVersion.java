package ro.dalvetec.ecss.extensions.api;

/**
 * The versions of XPath an expression can be evaluated as.
 */
public enum XPathVersion {
  /** XPath 1.0. */
  XPATH_1_0,
  /** XPath 2.0. */
  XPATH_2_0,
  /** XPath 3.0. */
  XPATH_3_0
}
