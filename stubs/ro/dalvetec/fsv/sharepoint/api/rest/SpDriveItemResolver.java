/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * finds the drive item of a SharePoint location. No server is reachable, so it reports that
 * through the error handler and finds nothing.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.fsv.sharepoint.api.callback.ErrorHandler;

/**
 * Finds the drive item of a location.
 */
public class SpDriveItemResolver {
  /**
   * @param url The location.
   * @param errorHandler Told of the failure.
   * @return The item; always <code>null</code> here.
   */
  public static SpDriveItem resolve(URL url, ErrorHandler errorHandler) {
    errorHandler.handleError(new IOException("No SharePoint server is reachable for " + url));
    return null;
  }
}
