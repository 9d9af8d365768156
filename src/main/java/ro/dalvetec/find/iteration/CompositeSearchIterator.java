/*
 * Walks the given sources one at a time and, in composite mode, each container below them in
 * depth-first order, holding unvisited items with their depth on a deque so a container is listed
 * only when the walk reaches it. hasNext does the work and caches the found source in next; next
 * hands it out and clears it, so repeated hasNext calls skip nothing. Containers found below the
 * first level are entered but never returned.
 */
package ro.dalvetec.find.iteration;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ro.dalvetec.find.SearchSource;

/**
 * Iterates the sources to search: each given source and, when it is composite, the items of the
 * folders (and archives, if asked) in depth.
 */
public class CompositeSearchIterator implements Iterator<SearchSource> {

  /** The given sources. */
  private final Iterator<SearchSource> sources;
  /** <code>true</code> to go into the folders. */
  private final boolean composite;
  /** <code>true</code> to also give the folders given at the first level. */
  private final boolean includeFirstLevelFolders;
  /** <code>true</code> to go into the archives too. */
  private final boolean includeArchiveFolders;
  /** The items waiting to be given, with their depth. */
  private final Deque<Object[]> pending = new ArrayDeque<Object[]>();
  /** The next source, <code>null</code> when not computed. */
  private SearchSource next;

  /**
   * Constructor.
   *
   * @param sources The given sources.
   * @param composite <code>true</code> to go into the folders.
   * @param includeFirstLevelFolders <code>true</code> to also give the folders given at the first level.
   * @param includeArchiveFolders <code>true</code> to go into the archives too.
   */
  public CompositeSearchIterator(Iterator<SearchSource> sources, boolean composite,
      boolean includeFirstLevelFolders, boolean includeArchiveFolders) {
    this.sources = sources;
    this.composite = composite;
    this.includeFirstLevelFolders = includeFirstLevelFolders;
    this.includeArchiveFolders = includeArchiveFolders;
  }

  @Override
  public boolean hasNext() {
    while (next == null) {
      Object[] item = pending.pollFirst();
      if (item == null) {
        // A given source is taken only when the deque is empty, so each one's whole subtree is
        // returned before the next given source.
        if (!sources.hasNext()) {
          return false;
        }
        item = new Object[] {sources.next(), 0};
      }
      SearchSource source = (SearchSource) item[0];
      int depth = (Integer) item[1];
      boolean container = source.isDirectory() || (includeArchiveFolders && source.isArchive());
      if (container && composite) {
        SearchSource[] items = source.listItems(s -> true);
        if (items != null) {
          // Items are sorted by their natural order, which SearchSource must provide, and pushed
          // in reverse so the smallest comes off first.
          Arrays.sort(items);
          for (int i = items.length - 1; i >= 0; i--) {
            pending.addFirst(new Object[] {items[i], depth + 1});
          }
        }
        if (depth == 0 && includeFirstLevelFolders) {
          next = source;
        }
      } else if (!container || depth == 0) {
        next = source;
      }
    }
    return true;
  }

  @Override
  public SearchSource next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    SearchSource result = next;
    next = null;
    return result;
  }
}
