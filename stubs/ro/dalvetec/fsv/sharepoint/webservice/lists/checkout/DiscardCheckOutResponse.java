/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the answer to a discard check-out request.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.checkout;

/**
 * The answer to a discard check-out request.
 */
public class DiscardCheckOutResponse {
  private final boolean successful;
  private final String errorMessage;

  /**
   * @param successful <code>true</code> if the check-out was discarded.
   * @param errorMessage Why not, may be <code>null</code>.
   */
  public DiscardCheckOutResponse(boolean successful, String errorMessage) {
    this.successful = successful;
    this.errorMessage = errorMessage;
  }

  /** @return <code>true</code> if the check-out was discarded. */
  public boolean isSuccessful() {
    return successful;
  }

  /** @return Why the check-out was not discarded, may be <code>null</code>. */
  public String getErrorMessage() {
    return errorMessage;
  }
}
