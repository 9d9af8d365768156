/*
 * Checked exception for a room hosted elsewhere that cannot be reached through a proxy; callers of
 * RoomFactory.getRoomTryCreateProxy must handle it.
 */
package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * A room hosted elsewhere could not be reached through a proxy.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class RoomProxyCouldNotBeCreatedException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public RoomProxyCouldNotBeCreatedException(String message, Throwable cause) {
    // Both message and cause are kept, so the underlying failure stays in the stack trace.
    super(message, cause);
  }
}
