/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * a check-out request of the SharePoint Lists web service.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.checkout;

import java.net.URL;

/**
 * A check-out request.
 */
public class CheckOutRequest {
  private final URL fileURL;

  /**
   * @param fileURL The file.
   * @param fileURLStr The file location, with its parameters.
   */
  public CheckOutRequest(URL fileURL, String fileURLStr) {
    this.fileURL = fileURL;
  }

  /** @return The file. */
  public URL getFileURL() {
    return fileURL;
  }
}
