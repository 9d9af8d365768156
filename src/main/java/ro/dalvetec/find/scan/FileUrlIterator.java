/*
 * Walks a folder depth-first using a stack of files, listing a folder only when it is popped, and
 * returns the URL of each regular file the filter accepts; folders are entered without consulting
 * the filter. hasNext finds and caches the next URL, and next returns and clears it. A canceled
 * tracker ends the walk, and hasNext then reports false while files are still pending.
 */
package ro.dalvetec.find.scan;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.io.ProgressTrackerInterface;

/**
 * Iterates the URLs of the files under a folder, folder by folder, names in order. The folders
 * are listed only as the iteration reaches them.
 */
public class FileUrlIterator implements Iterator<URL> {

  private final FileFilter filter;
  private final ProgressTrackerInterface tracker;
  private final Deque<File> pending = new ArrayDeque<>();
  private URL next;

  /**
   * @param root The folder, or a single file.
   * @param filter Chooses the files (folders are always entered), <code>null</code> for all.
   * @param tracker Stops the iteration when canceled, may be <code>null</code>.
   */
  public FileUrlIterator(File root, FileFilter filter, ProgressTrackerInterface tracker) {
    this.filter = filter;
    this.tracker = tracker;
    if (root != null) {
      pending.push(root);
    }
  }

  @Override
  public boolean hasNext() {
    while (next == null && !pending.isEmpty() && (tracker == null || !tracker.isCanceled())) {
      File file = pending.pop();
      if (file.isDirectory()) {
        File[] children = file.listFiles();
        if (children != null) {
          // Files order by path name; pushing in reverse puts the first name on top of the stack.
          // A null listing, as for an unreadable folder, adds nothing.
          Arrays.sort(children);
          for (int i = children.length - 1; i >= 0; i--) {
            pending.push(children[i]);
          }
        }
      } else if (file.isFile() && (filter == null || filter.accept(file))) {
        try {
          next = URLUtil.correct(file);
        } catch (MalformedURLException e) {
          // Not a valid location: skipped.
        }
      }
    }
    return next != null;
  }

  @Override
  public URL next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    URL toReturn = next;
    next = null;
    return toReturn;
  }
}
