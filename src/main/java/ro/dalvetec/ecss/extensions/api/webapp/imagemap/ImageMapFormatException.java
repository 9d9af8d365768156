/*
 * Checked exception a WebappImageMapSupportFactory throws when the image map of a form control
 * cannot be read, keeping the underlying cause.
 */
package ro.dalvetec.ecss.extensions.api.webapp.imagemap;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The image map cannot be read.
 */
@API(type = APIType.INTERNAL, src = SourceType.PUBLIC)
public class ImageMapFormatException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public ImageMapFormatException(String message, Throwable cause) {
    // The cause is handed to Exception so the read failure shows in the stack trace.
    super(message, cause);
  }
}
