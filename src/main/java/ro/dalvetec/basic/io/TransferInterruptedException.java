/*
 * An IOException subtype that marks a transfer stopped before its end, so callers can tell it
 * apart from other I/O failures by its type.
 */
package ro.dalvetec.basic.io;

import java.io.IOException;

/**
 * A transfer (download, upload, reload) was stopped before it ended.
 */
public class TransferInterruptedException extends IOException {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The reason.
   */
  public TransferInterruptedException(String message) {
    super(message);
  }
}
