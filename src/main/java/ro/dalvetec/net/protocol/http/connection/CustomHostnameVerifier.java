package ro.dalvetec.net.protocol.http.connection;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the host name against the server certificate, except for the certificates the user
 * trusts explicitly (those held as such in the additional key store): their host names are not
 * checked.
 */
public class CustomHostnameVerifier implements HostnameVerifier {

  private final HostnameVerifier defaultVerifier;
  private final X509TrustManager explicitTrust;

  /**
   * Constructor.
   *
   * @param defaultVerifier The verifier of the host names.
   * @param explicitTrust   The trust manager of the certificates trusted explicitly.
   */
  public CustomHostnameVerifier(HostnameVerifier defaultVerifier, X509TrustManager explicitTrust) {
    this.defaultVerifier = defaultVerifier;
    this.explicitTrust = explicitTrust;
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    if (defaultVerifier.verify(host, session)) {
      return true;
    }
    try {
      Certificate[] chain = session.getPeerCertificates();
      return chain.length > 0 && Arrays.asList(explicitTrust.getAcceptedIssuers()).contains(chain[0]);
    } catch (SSLPeerUnverifiedException e) {
      return false;
    }
  }
}
