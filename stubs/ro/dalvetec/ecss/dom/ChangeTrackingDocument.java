/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the engine document seen by validation and change tracking.
 */
package ro.dalvetec.ecss.dom;

/**
 * The engine document seen by validation and change tracking.
 */
public interface ChangeTrackingDocument {

  /** @return The change tracking state. */
  TrackingContext getTrackingContext();
}
