/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * holds the result of a SharePoint call.
 */
package ro.dalvetec.fsv.sharepoint.api.callback;

/**
 * Holds the result of a SharePoint call.
 *
 * @param <T> The result type.
 */
public class ResultHolder<T> {
  private T result;

  /**
   * @return The result, <code>null</code> if the call gave none.
   */
  public T getResult() {
    return result;
  }

  /**
   * @param result The result.
   */
  public void setResult(T result) {
    this.result = result;
  }
}
