/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the client of the SharePoint web services. No server is reachable, so every request fails.
 */
package ro.dalvetec.fsv.sharepoint.webservice;

import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.CheckOutRequest;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.CheckOutResponse;

/**
 * The client of the web services.
 */
public class SharePointClient {
  /**
   * @param httpClient The HTTP client.
   * @param request The request.
   * @return The answer; a failure here.
   */
  public static CheckOutResponse execute(Object httpClient, CheckOutRequest request) {
    return new CheckOutResponse(false, "No WebDAV server is reachable for " + request.getFileURL());
  }
}
