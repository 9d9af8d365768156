package ro.dalvetec.net.protocol.http.connection;

import org.apache.http.impl.client.DefaultRedirectStrategy;

/**
 * The redirects the HTTP clients follow: those of the HTTP specification (GET and HEAD requests
 * are redirected automatically).
 */
public class HttpRedirectStrategy extends DefaultRedirectStrategy {
}
