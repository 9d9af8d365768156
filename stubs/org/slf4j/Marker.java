/*
 * Stands in for the slf4j Marker type in the form this code uses: a named tag attached to a
 * log message (the program uses one, Logger.FATAL_MARKER, to flag fatal errors).
 */
package org.slf4j;

/**
 * A named tag attached to a logged message.
 */
public interface Marker {

  /**
   * @return The marker name.
   */
  String getName();
}
