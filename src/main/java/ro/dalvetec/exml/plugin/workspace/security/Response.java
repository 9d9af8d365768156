/*
 * Wraps one ResponseType; the value is final and stored without checks, so getResponseType returns
 * null if null was passed.
 */
package ro.dalvetec.exml.plugin.workspace.security;

/**
 * The answer of a host registry about a host.
 */
public class Response {

  /**
   * The answer.
   */
  private final ResponseType responseType;

  /**
   * @param responseType The answer.
   */
  public Response(ResponseType responseType) {
    this.responseType = responseType;
  }

  /**
   * @return The answer.
   */
  public ResponseType getResponseType() {
    return responseType;
  }
}
