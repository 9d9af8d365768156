package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.editor.IAuthorExtensionAction;

/**
 * Takes over key events of the Author page (Enter, Tab, Shift+Tab) for a document type, and adds
 * actions to its content completion.
 */
public interface AuthorActionEventHandler extends Extension {

  /**
   * @param authorAccess Access to the editor.
   * @param eventType The event.
   * @return <code>true</code> when the handler would handle the event at the caret.
   */
  boolean canHandleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType);

  /**
   * @param authorAccess Access to the editor.
   * @param eventType The event.
   * @return <code>true</code> when the handler handled the event, so the page does nothing more.
   */
  boolean handleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType);

  /**
   * @param authorAccess Access to the editor.
   * @param offset The content completion offset.
   * @return Actions to add to the content completion at the offset, or null.
   */
  List<IAuthorExtensionAction> getContentCompletionActions(AuthorAccess authorAccess, int offset);
}
