/*
 * Reads, from an editor's query parameters, the context that a document's key references resolve
 * in. That context is the map holding the reference to the document, the document the offset
 * belongs to, and the offset itself. getContext reads the three parameters, decodes the two URLs
 * and parses the offset into an immutable KeyrefContext; resolveContext returns the same result.
 * Bad values do not fail the call: each one becomes null or -1 and is logged at debug level.
 */
package ro.dalvetec.ecss.dita.reference.keyref;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Reads the key reference context of a document from the query parameters of its editor: the
 * map that holds the reference to the document ("KeyscopeContextMapURL") and the offset of that
 * reference in the map ("KeyscopeContextOffset"), which decide the key scope the document's keys
 * resolve in.
 */
public final class KeyrefUtil {

  private static final Logger logger = LoggerFactory.getLogger(KeyrefUtil.class.getName());

  /** The parameter holding the offset of the reference in the map. */
  public static final String CONTEXT_OFFSET = "KeyscopeContextOffset";
  /** The parameter holding the map, URI-component encoded. */
  public static final String CONTEXT_MAP_URL = "KeyscopeContextMapURL";
  /** The parameter holding the document the offset is in when there is no map, encoded. */
  public static final String CONTEXT_URL = "KeyscopeContextURL";

  private KeyrefUtil() {
  }

  /**
   * The key reference context of a document.
   */
  public static final class KeyrefContext {
    private final URL mapUrl;
    private final URL url;
    /**
     * -1 marks an offset that was missing or could not be parsed.
     */
    private final int offset;

    /**
     * @param mapUrl The map holding the reference, may be null.
     * @param url The document the offset is in, may be null.
     * @param offset The offset of the reference, -1 when unknown.
     */
    public KeyrefContext(URL mapUrl, URL url, int offset) {
      this.mapUrl = mapUrl;
      this.url = url;
      this.offset = offset;
    }

    /** @return The map holding the reference, may be null. */
    public URL getMapUrl() {
      return mapUrl;
    }

    /** @return The document the offset is in, may be null. */
    public URL getUrl() {
      return url;
    }

    /** @return The offset of the reference, -1 when unknown. */
    public int getOffset() {
      return offset;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof KeyrefContext)) {
        return false;
      }
      KeyrefContext o = (KeyrefContext) obj;
      // URLs are compared by their external form because URL.equals may resolve host names over
      // the network. hashCode uses the same strings, so equal contexts hash alike.
      return offset == o.offset && Objects.equals(str(mapUrl), str(o.mapUrl)) && Objects.equals(str(url), str(o.url));
    }

    @Override
    public int hashCode() {
      return Objects.hash(str(mapUrl), str(url), offset);
    }

    private static String str(URL u) {
      return u != null ? u.toExternalForm() : null;
    }

    @Override
    public String toString() {
      return "map=" + mapUrl + " url=" + url + " offset=" + offset;
    }
  }

  /**
   * @param params The query parameters of an editor, may be null.
   * @return The key reference context they hold, or null when they hold none.
   */
  public static KeyrefContext getContext(Map<String, String> params) {
    if (params == null) {
      return null;
    }
    String offset = params.get(CONTEXT_OFFSET);
    String map = params.get(CONTEXT_MAP_URL);
    String url = params.get(CONTEXT_URL);
    // With none of the three parameters present there is no context and null is returned. If any
    // one is present a context is built, even when its values turn out unusable.
    if (offset == null && map == null && url == null) {
      return null;
    }
    int off = -1;
    if (offset != null) {
      try {
        // Surrounding spaces are trimmed, so " 42 " gives 42, while "abc" leaves the offset at -1.
        off = Integer.parseInt(offset.trim());
      } catch (NumberFormatException e) {
        logger.debug("Bad key scope context offset: " + offset, e);
      }
    }
    return new KeyrefContext(toURL(map), toURL(url), off);
  }

  /**
   * @param params The query parameters of an editor, may be null.
   * @return The key reference context they hold, or null when they hold none.
   */
  public static KeyrefContext resolveContext(Map<String, String> params) {
    return getContext(params);
  }

  private static URL toURL(String encoded) {
    // A missing value and an empty value both mean no URL.
    if (encoded == null || encoded.isEmpty()) {
      return null;
    }
    try {
      return new URL(URLUtil.decodeURIComponent(encoded));
    } catch (MalformedURLException e) {
      // A value that is still not a valid URL after decoding is dropped and becomes null.
      logger.debug("Bad key scope context URL: " + encoded, e);
      return null;
    }
  }
}
