/*
 * Immutable record of one option change. OptionsMap builds it when the value read for a key
 * changes and hands it to each listener. In lazy mode one event stands for several changes of a
 * key: its old value comes from the first change and its new value from the last.
 */
package ro.dalvetec.options;

/**
 * Tells an {@link OptionPropertyListener} that the value of an option changed.
 */
public class OptionChangeEvent {
  /**
   * The option key.
   */
  private final String key;
  /**
   * The value before the change, may be <code>null</code>.
   */
  private final Object oldValue;
  /**
   * The value after the change, may be <code>null</code>.
   */
  private final Object newValue;

  /**
   * Constructor.
   *
   * @param key      The option key.
   * @param oldValue The value before the change.
   * @param newValue The value after the change.
   */
  public OptionChangeEvent(String key, Object oldValue, Object newValue) {
    this.key = key;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  /**
   * @return The option key.
   */
  public String getKey() {
    return key;
  }

  /**
   * @return The value before the change, may be <code>null</code>.
   */
  public Object getOldValue() {
    return oldValue;
  }

  /**
   * @return The value after the change, may be <code>null</code>.
   */
  public Object getNewValue() {
    return newValue;
  }

  @Override
  public String toString() {
    // Nulls print as "null", so a key removed to no default reads as "k: 1 -> null".
    return key + ": " + oldValue + " -> " + newValue;
  }
}
