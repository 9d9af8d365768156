/*
 * Stands in for the slf4j MarkerFactory, which TrueVFS calls to name the markers of its
 * messages: it hands out one named marker per name.
 */
package org.slf4j;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named markers.
 */
public final class MarkerFactory {

  /**
   * The markers by name.
   */
  private static final Map<String, Marker> MARKERS = new ConcurrentHashMap<String, Marker>();

  private MarkerFactory() {
  }

  /**
   * @param name The name.
   * @return The marker of that name, the same one for each call.
   */
  public static Marker getMarker(String name) {
    // A null name throws NullPointerException here from the map, whereas slf4j's factory throws
    // IllegalArgumentException.
    return MARKERS.computeIfAbsent(name, n -> new Marker() {
      @Override
      public String getName() {
        return n;
      }

      @Override
      public String toString() {
        return n;
      }
    });
  }
}
