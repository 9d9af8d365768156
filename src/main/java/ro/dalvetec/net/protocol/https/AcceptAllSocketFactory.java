/*
 * Builds an HttpClient TLS socket factory that accepts every server certificate chain and every
 * host name. The context comes from a static helper because it must exist before the super
 * constructor runs.
 */
package ro.dalvetec.net.protocol.https;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.ssl.SSLContexts;

/**
 * The secure socket factory used when the user chose to accept all certificates (option
 * "automatically.accept.certificates"): it trusts every certificate and every host name.
 */
public class AcceptAllSocketFactory extends SSLConnectionSocketFactory {

  /**
   * Constructor.
   *
   * @throws GeneralSecurityException When no TLS context can be made.
   */
  public AcceptAllSocketFactory() throws GeneralSecurityException {
    // The no-op verifier passes every host name, so a certificate issued for another host still
    // connects.
    super(createContext(), NoopHostnameVerifier.INSTANCE);
  }

  /**
   * @return A TLS context that trusts every certificate.
   * @throws GeneralSecurityException When it cannot be made.
   */
  private static SSLContext createContext() throws GeneralSecurityException {
    // TrustAllStrategy reports every chain as trusted, so no chain is rejected.
    return SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build();
  }
}
