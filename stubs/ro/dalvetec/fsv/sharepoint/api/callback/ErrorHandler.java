/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * told of the failures of the SharePoint calls.
 */
package ro.dalvetec.fsv.sharepoint.api.callback;

/**
 * Told of a failed SharePoint call.
 */
@FunctionalInterface
public interface ErrorHandler {
  /**
   * @param ex Why the call failed.
   */
  void handleError(Exception ex);
}
