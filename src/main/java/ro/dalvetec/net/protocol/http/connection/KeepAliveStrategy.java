package ro.dalvetec.net.protocol.http.connection;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a connection alive as long as the server says (its Keep-Alive timeout), and 30 seconds
 * when it says nothing, so pooled connections the server dropped are not reused.
 */
public class KeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {

  /**
   * The keep-alive time when the server gives none, in milliseconds.
   */
  static final long DEFAULT_KEEP_ALIVE = 30_000L;

  @Override
  public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
    long duration = super.getKeepAliveDuration(response, context);
    return duration > 0 ? duration : DEFAULT_KEEP_ALIVE;
  }
}
