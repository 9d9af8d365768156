/*
 * Abstract no-op implementation of AuthorActionEventHandler that subclasses extend to override
 * only the events they take over; getDescription stays abstract from Extension.
 */
package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.editor.IAuthorExtensionAction;

/**
 * A base for action event handlers: by default it handles no event and adds no content
 * completion action.
 */
public abstract class AuthorActionEventHandlerBase implements AuthorActionEventHandler {

  @Override
  public boolean canHandleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType) {
    return false;
  }

  @Override
  public boolean handleEvent(AuthorAccess authorAccess, AuthorActionEventType eventType) {
    return false;
  }

  @Override
  public List<IAuthorExtensionAction> getContentCompletionActions(AuthorAccess authorAccess, int offset) {
    // Null, not an empty list, means no actions to add.
    return null;
  }
}
