/*
 * Keeps a single shared context whose key lookups go through DITAAccess and whose change listeners
 * are run by fireContextChanged, which DitaBatch calls once the outermost batch closes.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;

/**
 * The DITA context the documents are edited in: the key space of the root map.
 */
public class DitaContext {

  /**
   * The current context.
   */
  private static final DitaContext current = new DitaContext();

  /**
   * Told when the context changes.
   */
  private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

  /**
   * @return The current context.
   */
  public static DitaContext getCurrent() {
    return current;
  }

  /**
   * @param url A document location.
   * @return The keys defined in the key space of the document, <code>null</code> if unknown.
   */
  public LinkedHashMap<String, KeyInfo> getKeys(URL url) {
    return DITAAccess.getKeys(url);
  }

  /**
   * @param listener Told when the context changes.
   */
  public void addContextListener(Runnable listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public void removeContextListener(Runnable listener) {
    listeners.remove(listener);
  }

  /**
   * Tells the listeners the context changed, unless a batch is open.
   */
  public void fireContextChanged() {
    // While a batch is open the change is dropped, not queued; DitaBatch.endBatch fires again when
    // the depth returns to zero.
    if (!DitaBatch.isInBatch()) {
      // The copy-on-write list iterates over a snapshot, so a listener may add or remove listeners
      // while it runs without a ConcurrentModificationException.
      for (Runnable l : listeners) {
        // Runs on the calling thread; an exception thrown by one listener stops the ones after it.
        l.run();
      }
    }
  }
}
