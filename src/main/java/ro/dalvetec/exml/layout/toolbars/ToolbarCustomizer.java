/*
 * Keeps a list of refresh callbacks and runs them all, in registration order, whenever refresh is
 * called. The copy-on-write list lets a callback be added while a refresh is iterating without an
 * exception; a callback added that way is not run in that pass.
 */
package ro.dalvetec.exml.layout.toolbars;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies the contents of the toolbar registry to the toolbars: the listeners rebuild the
 * toolbars they own when the contents change.
 */
public class ToolbarCustomizer {
  /**
   * Rebuild the toolbars.
   */
  private final List<Runnable> refreshers = new CopyOnWriteArrayList<>();

  /**
   * @param refresher Rebuilds toolbars from the registry.
   */
  public void addRefresher(Runnable refresher) {
    refreshers.add(refresher);
  }

  /**
   * Rebuilds the toolbars from the registry.
   */
  public void refresh() {
    for (Runnable r : refreshers) {
      r.run();
    }
  }
}
