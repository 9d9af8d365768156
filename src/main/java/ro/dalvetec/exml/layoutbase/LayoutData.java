/*
 * Holds a map from frame key to whether that frame is available; it starts as an empty HashMap.
 * The getter returns the held map itself and the setter stores the given map as it is, so changes
 * made through either reference show in both places.
 */
package ro.dalvetec.exml.layoutbase;

import java.util.HashMap;
import java.util.Map;

/**
 * The availability of the frames of the layout: frame key to <code>true</code> if the frame is
 * available.
 */
public class LayoutData {
  /**
   * Frame key to availability.
   */
  private Map<String, Boolean> availableFrames = new HashMap<>();

  /**
   * @return Frame key to availability.
   */
  public Map<String, Boolean> getAvailableFrames() {
    return availableFrames;
  }

  /**
   * @param availableFrames Frame key to availability.
   */
  public void setAvailableFrames(Map<String, Boolean> availableFrames) {
    this.availableFrames = availableFrames;
  }
}
