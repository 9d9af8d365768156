package ro.dalvetec.net.protocol.http.connection;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts what either of two trust managers trusts (the JVM's and the one of an additional key
 * store).
 */
public class CompositeTrustManager implements X509TrustManager {

  private final X509TrustManager first;
  private final X509TrustManager second;

  /**
   * Constructor.
   *
   * @param first  The trust manager asked first.
   * @param second The trust manager asked when the first does not trust.
   */
  public CompositeTrustManager(X509TrustManager first, X509TrustManager second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    try {
      first.checkClientTrusted(chain, authType);
    } catch (CertificateException e) {
      second.checkClientTrusted(chain, authType);
    }
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    try {
      first.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      second.checkServerTrusted(chain, authType);
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    List<X509Certificate> all = new ArrayList<X509Certificate>(Arrays.asList(first.getAcceptedIssuers()));
    all.addAll(Arrays.asList(second.getAcceptedIssuers()));
    return all.toArray(new X509Certificate[0]);
  }
}
