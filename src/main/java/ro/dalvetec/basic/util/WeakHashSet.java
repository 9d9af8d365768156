/*
 * Wraps the key-set view of a WeakHashMap, so each element is held only as a weak key and drops
 * out once it is collected. Every Set operation here delegates to that view, and AbstractSet
 * builds equality, hashing and bulk operations on top of iterator and size. Because collection can
 * happen at any time, two calls to size or two iterations in a row can give different results.
 */
package ro.dalvetec.basic.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element no longer used elsewhere leaves the set once
 * it is garbage collected.
 * 
 * @param <E> The element type.
 */
public class WeakHashSet<E> extends AbstractSet<E> {
  /**
   * The elements, as the keys of a weak map.
   */
  private final java.util.Set<E> elements = Collections.newSetFromMap(new WeakHashMap<E, Boolean>());

  @Override
  public boolean add(E e) {
    return elements.add(e);
  }

  @Override
  public boolean remove(Object o) {
    return elements.remove(o);
  }

  @Override
  public boolean contains(Object o) {
    return elements.contains(o);
  }

  @Override
  public Iterator<E> iterator() {
    return elements.iterator();
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public void clear() {
    elements.clear();
  }
}
