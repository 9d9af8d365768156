package ro.dalvetec.exml.workspace.api.options;

/**
 * An object a plugin keeps in its option storage. It is copied with clone.
 */
public interface ExternalPersistentObject extends Cloneable {

  /**
   * @return A copy of the object.
   * @throws CloneNotSupportedException When the object cannot be copied.
   */
  Object clone() throws CloneNotSupportedException;
}
