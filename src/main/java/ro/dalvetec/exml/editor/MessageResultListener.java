package ro.dalvetec.exml.editor;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives the messages of the catalog resolution.
 */
public interface MessageResultListener {
  /**
   * @param messageType The kind of message.
   * @param positionedInfo The message, with the location it is about.
   * @param catalogEntry The kind of lookup.
   * @param showProperties <code>true</code> if the message lists properties.
   * @param showResolved <code>true</code> if the message tells the resolved location.
   */
  void addMessageResult(String messageType, DocumentPositionedInfo positionedInfo, CatalogEntryType catalogEntry,
      boolean showProperties, boolean showResolved);
}
