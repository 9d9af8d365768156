/*
 * Stands in for Saxonica's commercial JavaPlatformPE (Saxon PE), which is not present: loading
 * the class fails with NoClassDefFoundError, so callers report Saxon EE/PE as not available.
 */
package com.saxonica.config;

import net.sf.saxon.java.JavaPlatform;

/**
 * Saxon PE Java platform (not present).
 */
public class JavaPlatformPE extends JavaPlatform {

  static {
    if (Boolean.TRUE) {
      throw new NoClassDefFoundError("Saxon EE/PE is not present");
    }
  }
}
