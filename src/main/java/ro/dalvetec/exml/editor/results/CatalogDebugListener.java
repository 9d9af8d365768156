/*
 * Turns each catalog lookup into an informational DocumentPositionedInfo and passes it to every
 * registered listener under the CATALOG_MESSAGE kind. Listeners can be added or removed while a
 * lookup is being reported, because each report iterates over a snapshot of the copy-on-write
 * list.
 */
package ro.dalvetec.exml.editor.results;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.CatalogEntryType;
import ro.dalvetec.exml.editor.MessageResultListener;

/**
 * Reports each catalog lookup (what was looked up, and what it resolved to) to its message
 * listeners.
 */
public class CatalogDebugListener {
  /**
   * The kind of message of a lookup.
   */
  public static final String CATALOG_MESSAGE = "catalog";

  /**
   * Duplicates are kept: a listener added twice receives each message twice, and one remove call
   * drops only one occurrence.
   */
  private final List<MessageResultListener> listeners = new CopyOnWriteArrayList<MessageResultListener>();

  /**
   * @param listener Receives the lookup messages.
   */
  public void addMessageListener(MessageResultListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public void removeMessageListener(MessageResultListener listener) {
    listeners.remove(listener);
  }

  /**
   * Reports a lookup.
   *
   * @param type The kind of lookup.
   * @param id The identifier looked up.
   * @param resolved What it resolved to, <code>null</code> if no catalog entry matched.
   */
  public void lookup(CatalogEntryType type, String id, String resolved) {
    // The type is rendered by its toString. Example: id "a.dtd" resolved to "file:/c/a.dtd" gives
    // Resolved TYPE "a.dtd" to "file:/c/a.dtd", and a null resolved value gives the "No catalog
    // entry" form instead.
    String message = resolved != null ? "Resolved " + type + " \"" + id + "\" to \"" + resolved + "\""
        : "No catalog entry for " + type + " \"" + id + "\"";
    DocumentPositionedInfo info = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO, message, id);
    for (MessageResultListener listener : listeners) {
      // The last argument tells each listener whether the lookup found a catalog entry.
      listener.addMessageResult(CATALOG_MESSAGE, info, type, false, resolved != null);
    }
  }
}
