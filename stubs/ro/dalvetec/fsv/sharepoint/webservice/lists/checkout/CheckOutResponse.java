/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the answer to a check-out request.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.checkout;

/**
 * The answer to a check-out request.
 */
public class CheckOutResponse {
  private final boolean success;
  private final String errorMessage;

  /**
   * @param success <code>true</code> if the file was checked out.
   * @param errorMessage Why not, may be <code>null</code>.
   */
  public CheckOutResponse(boolean success, String errorMessage) {
    this.success = success;
    this.errorMessage = errorMessage;
  }

  /** @return <code>true</code> if the file was checked out. */
  public boolean isSuccess() {
    return success;
  }

  /** @return Why the file was not checked out, may be <code>null</code>. */
  public String getErrorMessage() {
    return errorMessage;
  }
}
