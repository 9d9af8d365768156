package ro.dalvetec.ecss.dita.reference.keyref;

/**
 * Notified when the key definitions of a context change.
 */
public interface KeyChangeListener {

  /**
   * Called after the key definitions changed.
   */
  void keysChanged();
}
