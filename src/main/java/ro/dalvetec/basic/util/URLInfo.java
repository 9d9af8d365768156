/*
 * Splits a URL into a base, ordinary query parameters, custom query parameters and an anchor, so
 * callers can add or drop the custom ones and rebuild the URL. The constructor parses the external
 * form once and fills the fields. getCustomQueryParameters and addCustomQueryParam then act on the
 * same live custom map. getURL joins the parts again in a fixed order: base, ordinary parameters,
 * custom parameters, anchor.
 */
package ro.dalvetec.basic.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An URL split in its base (without query and anchor), its query parameters and its anchor.
 * The parameters whose names start with a given prefix are the custom ones (the ones the
 * application adds to an URL); the others are normal query parameters.
 */
public class URLInfo {
  /**
   * The URL without query and anchor.
   */
  private final String base;

  /**
   * The normal query parameters (encoded names and values).
   */
  private final Map<String, String> queryParameters = new LinkedHashMap<String, String>();

  /**
   * The custom query parameters (decoded names and values).
   */
  private final Map<String, String> customParameters = new LinkedHashMap<String, String>();

  /**
   * The anchor, <code>null</code> if none.
   */
  private final String anchor;

  /**
   * Constructor. All query parameters are taken as custom ones.
   *
   * @param url The URL.
   */
  public URLInfo(URL url) {
    this(url, "");
  }

  /**
   * Constructor.
   *
   * @param url          The URL.
   * @param customPrefix The prefix of the custom parameter names.
   */
  public URLInfo(URL url, String customPrefix) {
    String ext = url.toExternalForm();
    int hash = ext.indexOf('#');
    anchor = hash == -1 ? null : ext.substring(hash + 1);
    if (hash != -1) {
      ext = ext.substring(0, hash);
    }
    int q = ext.indexOf('?');
    base = q == -1 ? ext : ext.substring(0, q);
    if (q != -1) {
      // Empty pieces such as the one between "&&" are skipped. A piece with no '=' becomes a name
      // with an empty value.
      for (String param : ext.substring(q + 1).split("&")) {
        if (param.isEmpty()) {
          continue;
        }
        int eq = param.indexOf('=');
        String name = eq == -1 ? param : param.substring(0, eq);
        String value = eq == -1 ? "" : param.substring(eq + 1);
        String decodedName = decode(name);
        // Only the decoded name is tested against the prefix. With a null prefix every parameter
        // is ordinary. A repeated name keeps the last value seen, in the position where it first
        // appeared.
        if (customPrefix != null && decodedName.startsWith(customPrefix)) {
          customParameters.put(decodedName, decode(value));
        } else {
          // Ordinary parameters keep their encoded spelling, so getURL writes them back byte for
          // byte.
          queryParameters.put(name, value);
        }
      }
    }
  }

  /**
   * @return The decoded component, the original if malformed.
   */
  private static String decode(String s) {
    // decodeURIComponent reports malformed escapes such as "%zz" with IllegalStateException, which
    // is caught here so parsing goes on.
    try {
      return URLUtil.decodeURIComponent(s);
    } catch (IllegalStateException e) {
      return s;
    }
  }

  /**
   * @return The custom query parameters, names and values decoded.
   */
  public Map<String, String> getCustomQueryParameters() {
    return customParameters;
  }

  /**
   * Adds (or replaces) a custom query parameter.
   *
   * @param name  The name.
   * @param value The value.
   */
  public void addCustomQueryParam(String name, String value) {
    customParameters.put(name, value);
  }

  /**
   * Builds the URL back.
   *
   * @param includeCustomParams <code>true</code> to add the custom parameters.
   * @param includeQueryParams  <code>true</code> to add the normal query parameters.
   * @param includeAnchor       <code>true</code> to add the anchor.
   * @return The URL.
   * @throws MalformedURLException If the URL cannot be built.
   */
  public URL getURL(boolean includeCustomParams, boolean includeQueryParams, boolean includeAnchor)
      throws MalformedURLException {
    StringBuilder sb = new StringBuilder(base);
    char sep = '?';
    // sep starts as '?' and becomes '&' after the first parameter written. This works whichever of
    // the two groups is included.
    if (includeQueryParams) {
      for (Map.Entry<String, String> e : queryParameters.entrySet()) {
        sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
        sep = '&';
      }
    }
    if (includeCustomParams) {
      for (Map.Entry<String, String> e : customParameters.entrySet()) {
        // Custom names and values are stored decoded and are encoded again here, so a parameter
        // can come back with a different spelling than it had in the input.
        sb.append(sep).append(URLUtil.encodeURIComponent(e.getKey())).append('=')
            .append(URLUtil.encodeURIComponent(e.getValue()));
        sep = '&';
      }
    }
    if (includeAnchor && anchor != null) {
      sb.append('#').append(anchor);
    }
    return new URL(sb.toString());
  }
}
