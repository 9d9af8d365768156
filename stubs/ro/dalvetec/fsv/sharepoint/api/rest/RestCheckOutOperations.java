/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the check-out operations of the SharePoint REST client. No server is reachable, so every call reports that through the error handler.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

import java.io.IOException;
import java.net.URL;
import java.util.function.Consumer;

/**
 * Check-out operations of the REST client.
 */
public class RestCheckOutOperations {
  /**
   * @param fileURL The file.
   * @param onError Told of the failure.
   * @return <code>true</code> if the check-out was discarded; always <code>false</code> here.
   */
  public static boolean discardCheckOut(URL fileURL, Consumer<Exception> onError) {
    onError.accept(new IOException("No SharePoint server is reachable for " + fileURL));
    return false;
  }
}
