/*
 * Contract for objects kept in the options: a public clone that PersistentObjectUtil.deepClone
 * calls, an optional list of field names left out when saving, and a checkValid hook that
 * PersistenceSerializer.readObject runs after reading.
 */
package ro.dalvetec.options;

/**
 * An object stored in the options: its fields are saved, except the ones it names as not persistent.
 */
public interface PersistentObject extends Cloneable {
  /**
   * @return A copy of the object.
   */
  Object clone();

  /**
   * @return The names of the fields that are not saved, <code>null</code> for none.
   */
  default String[] getNotPersistentFieldNames() {
    return null;
  }

  /**
   * Checks that the object can be stored.
   *
   * @throws InvalidPersistentObjException If it holds invalid values.
   */
  default void checkValid() throws InvalidPersistentObjException {
    // Valid by default.
  }
}
