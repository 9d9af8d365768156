/*
 * Keeps an ArrayList sorted by inserting each element at its place, searching back from the end,
 * so equal elements keep the order they were added in. Every add and addAll form goes through
 * add(E), so any given index is ignored.
 */
package ro.dalvetec.basic.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list that keeps its elements sorted by a comparator: each added element goes after the
 * elements that compare lower or equal to it.
 * 
 * @param <E> The element type.
 */
public class SortedList<E> extends ArrayList<E> {
  private static final long serialVersionUID = 1L;
  /**
   * The order.
   */
  private final Comparator<? super E> comparator;

  /**
   * @param comparator The order.
   */
  public SortedList(Comparator<? super E> comparator) {
    this.comparator = comparator;
  }

  @Override
  public boolean add(E e) {
    int index = size();
    // Steps back only past strictly greater elements; e.g. adding 2 to [1, 2, 3] stops after the
    // existing 2, giving [1, 2, 2, 3], and adding in sorted order costs one comparison.
    while (index > 0 && comparator.compare(get(index - 1), e) > 0) {
      index--;
    }
    super.add(index, e);
    return true;
  }

  @Override
  public void add(int index, E element) {
    add(element);
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    for (E e : c) {
      add(e);
    }
    // True for any non-empty collection, since every single add succeeds.
    return !c.isEmpty();
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> c) {
    return addAll(c);
  }
}
