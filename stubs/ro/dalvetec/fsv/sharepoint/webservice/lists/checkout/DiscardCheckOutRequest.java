/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * a discard check-out request of the SharePoint Lists web service.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.checkout;

import java.net.URL;

/**
 * A discard check-out request.
 */
public class DiscardCheckOutRequest {
  private final URL fileURL;

  /**
   * @param fileURL The file.
   * @param fileURLStr The file location, with its parameters.
   */
  public DiscardCheckOutRequest(URL fileURL, String fileURLStr) {
    this.fileURL = fileURL;
  }

  /** @return The file. */
  public URL getFileURL() {
    return fileURL;
  }
}
