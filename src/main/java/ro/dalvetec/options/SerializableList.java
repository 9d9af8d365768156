/*
 * ArrayList that is also a PersistentObject, so PersistentObjectUtil.isPersistent accepts it
 * without checking its items, and deepClone copies it through clone.
 */
package ro.dalvetec.options;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that can be stored in the options: its items are stored one by one.
 *
 * @param <E> The type of the items.
 */
public class SerializableList<E> extends ArrayList<E> implements PersistentObject {
  /**
   * Constructor for an empty list.
   */
  public SerializableList() {
    super();
  }

  /**
   * Constructor.
   *
   * @param items The initial items.
   */
  public SerializableList(Collection<? extends E> items) {
    super(items);
  }

  /**
   * @see java.util.ArrayList#clone()
   */
  @Override
  public Object clone() {
    // ArrayList.clone copies the list but not its items, so the copy and the source share the same
    // item objects.
    return super.clone();
  }
}
