/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the Lists web service. No server is reachable, so every request fails.
 */
package ro.dalvetec.fsv.sharepoint.webservice;

import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.DiscardCheckOutRequest;
import ro.dalvetec.fsv.sharepoint.webservice.lists.checkout.DiscardCheckOutResponse;

/**
 * The Lists web service.
 */
public class ListsWebService {
  /**
   * @param httpClient The HTTP client.
   * @param request The request.
   * @return The answer; a failure here.
   */
  public static DiscardCheckOutResponse discardCheckOut(Object httpClient, DiscardCheckOutRequest request) {
    return new DiscardCheckOutResponse(false, "No WebDAV server is reachable for " + request.getFileURL());
  }
}
