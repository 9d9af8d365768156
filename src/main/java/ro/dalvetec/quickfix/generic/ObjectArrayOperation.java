/*
 * Records a change to an option whose value is an array of persistent objects: the option key, the
 * item class, the object, and whether the object is added or removed. It has no behaviour of its
 * own; as an IXMLEditorOperation it can be grouped in a QuickFixImpl and is read back through its
 * getters.
 */
package ro.dalvetec.quickfix.generic;

import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.options.PersistentObject;

/**
 * A quick fix operation on an option holding an array of objects: it adds an object to the array
 * or removes it.
 */
public class ObjectArrayOperation implements IXMLEditorOperation {

  /** The option key. */
  private final String propertyName;
  /** The class of the array items. */
  private final Class<? extends PersistentObject> objectClass;
  /** The object added or removed. */
  private final PersistentObject object;
  /** <code>true</code> to add the object, <code>false</code> to remove it. */
  private final boolean add;

  /**
   * Constructor.
   *
   * @param propertyName The option key.
   * @param objectClass The class of the array items.
   * @param object The object added or removed.
   * @param add <code>true</code> to add the object, <code>false</code> to remove it.
   */
  public ObjectArrayOperation(String propertyName, Class<? extends PersistentObject> objectClass,
      PersistentObject object, boolean add) {
    this.propertyName = propertyName;
    this.objectClass = objectClass;
    this.object = object;
    // All fields are final and set only here, so an instance keeps the same key, class, object and
    // direction for its whole life.
    this.add = add;
  }

  /** @return The option key. */
  public String getPropertyName() {
    return propertyName;
  }

  /** @return The class of the array items. */
  public Class<? extends PersistentObject> getObjectClass() {
    return objectClass;
  }

  /** @return The object added or removed. */
  public PersistentObject getObject() {
    return object;
  }

  /** @return <code>true</code> to add the object, <code>false</code> to remove it. */
  public boolean isAdd() {
    return add;
  }
}
