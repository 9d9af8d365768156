package ro.dalvetec.xml.catalogresolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.project.resourcecache.cache.ResourceCache;
import ro.dalvetec.exml.workspace.api.util.EntityUrlResolver;

/**
 * URI and entity resolver for S1000D references.
 */
public class CatalogUriResolver implements URIResolver, EntityUrlResolver {

  private static final Logger LOG = LoggerFactory.getLogger(CatalogUriResolver.class);

  private static final String FILE_PROTOCOL = "file";

  /**
   * Base S1000D file name prefixes handled by this resolver.
   */
  public static final List<String> defaultPrefixes = List.of(
      "DMC-",
      "DME-",
      "PMC-",
      "DML-",
      "UPF-"
      );

  /**
   * Only file names starting with one of these prefixes are handled.
   */
  private static final List<String> knownPrefixes;
  static {
    // DDN- and ICN- names are also handled, but are not in the public default list.
    List<String> units = new ArrayList<String>(defaultPrefixes);
    units.add("DDN-");
    units.add("ICN-");
    knownPrefixes = Collections.unmodifiableList(units);
  }

  private final CatalogResolverChain resolver;

  /**
   * Constructor for an utility for translating URIs from the S1000D DMC format
   * to the local file system.
   *
   * <p>The {@link ResourceCacheResolver} is consulted first, and the
   * {@link FileSystemResolver} is used as a fallback
   * if it can not resolve the reference.</p>
   *
   * @param resourceCache The resource cache.
   */
  public CatalogUriResolver(ResourceCache resourceCache) {
    // The resource cache is consulted first; the document folder is searched only when it finds no
    // exact match.
    this(
        new ResourceCacheResolver(resourceCache),
        new FileSystemResolver());
  }

  /**
   * Constructor with specific candidate resolvers.
   *
   * @param primaryResolver   Resolver consulted first.
   * @param secondaryResolver Resolver used as a fallback.
   */
  public CatalogUriResolver(CandidateResolver primaryResolver, CandidateResolver secondaryResolver) {
    this.resolver = new CatalogResolverChain(primaryResolver, secondaryResolver);
  }

  /**
   * URI resolver method used for resolution of DMC.
   */
  @Override
  public Source resolve(String href, String base) {
    StreamSource result = null;
    String normalizedPath = resolveLocation(href, base);
    if (normalizedPath != null) {
      result = new StreamSource();
      result.setSystemId(normalizedPath);
    }
    return result;
  }

  @Override
  public String resolveEntityUrl(String publicId, String systemId) {
    // The public ID is ignored. With no base, the system ID itself serves as the base.
    return resolveLocation(systemId, null);
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    String normalizedPath = resolveLocation(systemId, null);
    return (normalizedPath != null) ? new InputSource(normalizedPath) : null; 
  }

  /**
   * Resolves the final URL string for one DMC or BREX reference.
   *
   * @param href    Requested file name.
   * @param base Base path to the document requesting the resource.
   *
   * @return Resolved URL as external form, or null when no resolver can map the request.
   */
  private String resolveLocation(String href, String base) {
    String normalizedPath = null;
    String fileName = URLUtil.extractFileName(href);
    // Names without a known prefix give null so other resolvers can handle them.
    if (!fileName.isEmpty() && startsWithKnownPrefix(fileName)) {
      // BREX table entries win over any local file and do not depend on the base.
      normalizedPath = resolver.resolveBrex(fileName, base);
      if (normalizedPath == null) {
        /** Parsed base URL. */
        URL baseUrl = URLUtil.convertToURL(base);
        /** Requested DMC reference converted to a URL. */
        URL dmcUrl = toUrl(href, baseUrl);
        /** Priority is given to the base URL, fallback to DMC URL. */
        URL effectiveBase = baseUrl != null ? baseUrl : dmcUrl;
        // Only file: locations are searched, and any other scheme gives null.
        if (isFileUrl(effectiveBase)) {
          URL resolvedUrl = resolver.resolve(fileName, effectiveBase);
          normalizedPath = (resolvedUrl != null) ? resolvedUrl.toExternalForm() : null;
        }
      }
    }
    return normalizedPath;
  }

  /**
   * Checks if the given file name starts with a prefix this resolver knows.
   *
   * <p>The comparison is case insensitive.</p>
   *
   * @param fileName File name of the DMC reference.
   *
   * @return {@code true} if the file name should be resolved.
   */
  private static boolean startsWithKnownPrefix(String fileName){
    boolean result = false;
    for (String prefix: knownPrefixes) {
      // Ignores case, so "dmc-..." is handled like "DMC-...".
      if (fileName.regionMatches(true, 0, prefix, 0, prefix.length())) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Converts a DMC reference to a URL.
   *
   * @param href DMC reference, as a URL string or a file path.
   * @param base Base URL of the requesting document, or null.
   *
   * @return Resolved URL, or null if it can not be created.
   */
  private static URL toUrl(String href, URL base) {
    URL result = null;
    try {
      // A relative href needs a base; without one it must be an absolute URL or a path.
      result = (base != null)
          ? new URL(base, href)
          : URLUtil.convertToURL(href);
    } catch (MalformedURLException ex) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Could not resolve {} against {}", href, base);
      }
    }
    return result;
  }

  /**
   * Tells if the given URL uses file protocol.
   *
   * @param url Tested URL.
   *
   * @return {@code true} for {@code file:} URLs.
   */
  private static boolean isFileUrl(URL url) {
    return url != null && FILE_PROTOCOL.equals(url.getProtocol());
  }
}
