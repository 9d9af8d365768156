/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the SharePoint REST client. No server is reachable, so every call reports that through the error handler.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

import java.io.IOException;
import java.net.URL;
import java.util.function.Consumer;

/**
 * The SharePoint REST client.
 */
public class SharePointRestClient {
  /**
   * @param fileURL The file.
   * @param onError Told of the failure.
   * @return <code>true</code> if the file was checked out; always <code>false</code> here.
   */
  public static boolean checkOut(URL fileURL, Consumer<Exception> onError) {
    onError.accept(new IOException("No SharePoint server is reachable for " + fileURL));
    return false;
  }
}
