/*
 * Keeps a process-wide list of protocol handlers in registration order. getHandler asks each
 * handler in turn and returns the first that accepts the URL, so an earlier handler takes
 * precedence over a later one.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers of the URL protocols the editor opens and saves documents over; the first
 * registered handler that accepts a URL handles it.
 */
public final class ProtocolRegistry {
  /**
   * Handles the documents of some URL protocols.
   */
  public interface ProtocolHandler {
    /**
     * @param url A document location.
     * @return <code>true</code> if this handler opens and saves it.
     */
    boolean canHandle(URL url);
  }

  /**
   * A copy-on-write list lets getHandler loop over a stable snapshot even while another thread
   * registers a handler.
   */
  private static final List<ProtocolHandler> handlers = new CopyOnWriteArrayList<ProtocolHandler>();

  private ProtocolRegistry() {
  }

  /**
   * @param handler A handler; registering it again changes nothing.
   */
  public static void register(ProtocolHandler handler) {
    // Duplicates are detected with equals, so an equal handler registered again keeps its original
    // position in the order.
    if (!handlers.contains(handler)) {
      handlers.add(handler);
    }
  }

  /**
   * @param url A document location.
   * @return The handler of the URL, <code>null</code> if none accepts it.
   */
  public static ProtocolHandler getHandler(URL url) {
    // Order decides ties: if two handlers both accept a URL, the one registered first wins.
    for (ProtocolHandler handler : handlers) {
      if (handler.canHandle(url)) {
        return handler;
      }
    }
    return null;
  }
}
