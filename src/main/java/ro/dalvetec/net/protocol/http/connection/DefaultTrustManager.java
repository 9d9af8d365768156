/*
 * Implements an X509 trust manager that rejects every certificate: both checks throw
 * CertificateException whatever chain they get, and no issuer is accepted, so any TLS handshake
 * that uses it fails.
 */
package ro.dalvetec.net.protocol.http.connection;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager used when the JVM gives none: it trusts no certificate.
 */
public class DefaultTrustManager implements X509TrustManager {

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // The chain and authType are never read, so even a null or empty chain is rejected here.
    throw new CertificateException("No trust manager: the client certificate is not trusted.");
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    throw new CertificateException("No trust manager: the server certificate is not trusted.");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // An empty array rather than null, as the X509TrustManager contract asks for.
    return new X509Certificate[0];
  }
}
