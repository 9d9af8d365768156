/*
 * Stands in for org.json's JSONString: a value that writes its own JSON text (called by the served
 * JSON Schema library).
 */
package org.json;

/**
 * A value that writes its own JSON text.
 */
public interface JSONString {

  /**
   * @return The JSON text of the value.
   */
  String toJSONString();
}
