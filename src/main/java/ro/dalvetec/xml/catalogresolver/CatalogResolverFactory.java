/*
 * Static holder of one lazily built JDK Catalog that all the resolvers handed out here share.
 * setCatalogs stores catalog URIs and marks the catalog for rebuilding; getCatalog builds it on
 * first use from those URIs plus the "xml.catalog.files" property. The entity resolver tries
 * system entries, then public ones. The resource URI resolver tries URI entries, then system
 * entries, and falls back to S1000D resolution; the XSLT URIResolver wraps its answer in a Source.
 * Every catalog lookup can be reported to an optional debug listener, and an editor resolver
 * supplies unsaved content to correctInputSource.
 */
package ro.dalvetec.xml.catalogresolver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogException;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Gives the resolvers that map identifiers through the XML catalogs of the application
 * (the OASIS XML catalogs read by the JDK catalog API). The catalogs are the ones set with
 * {@link #setCatalogs(List)}, plus the ones named by the "xml.catalog.files" system property.
 */
public class CatalogResolverFactory {
  /**
   * Told about each catalog lookup, <code>null</code> for none.
   */
  private static volatile ro.dalvetec.exml.editor.results.CatalogDebugListener listener;

  /**
   * @param catalogListener Told about each catalog lookup, <code>null</code> for none.
   */
  public static void setListener(ro.dalvetec.exml.editor.results.CatalogDebugListener catalogListener) {
    // The field is volatile, so a listener set on one thread is seen by lookups on other threads
    // without locking.
    listener = catalogListener;
  }

  /**
   * Tells the listener about a lookup.
   */
  static void notifyLookup(ro.dalvetec.exml.editor.CatalogEntryType type, String id, String resolved) {
    // The listener is read into a local once, so a concurrent setListener(null) between the null
    // check and the call cannot cause a NullPointerException.
    ro.dalvetec.exml.editor.results.CatalogDebugListener l = listener;
    if (l != null) {
      l.lookup(type, id, resolved);
    }
  }

  /**
   * Resolves entities (public and system identifiers) through the catalogs.
   */
  public static class CatalogEntityResolver implements EntityResolver {
    /**
     * Maps a public or system identifier to a system ID.
     *
     * @param publicId The public identifier, may be <code>null</code>.
     * @param systemId The system identifier, may be <code>null</code>.
     * @return The mapped system ID, <code>null</code> if the catalogs do not map it.
     */
    public String resolveSystemID(String publicId, String systemId) {
      Catalog catalog = getCatalog();
      // The catalog is null when no catalog locations are configured or the build failed, and then
      // nothing is mapped.
      if (catalog == null) {
        return null;
      }
      String result = null;
      // The system identifier is tried first, and the public one only when that finds nothing.
      // Each attempt is reported, misses included, with a null result.
      if (systemId != null) {
        result = catalog.matchSystem(systemId);
        notifyLookup(ro.dalvetec.exml.editor.CatalogEntryType.SYSTEM, systemId, result);
      }
      if (result == null && publicId != null) {
        result = catalog.matchPublic(publicId);
        notifyLookup(ro.dalvetec.exml.editor.CatalogEntryType.PUBLIC, publicId, result);
      }
      return result;
    }

    /**
     * Same as {@link #resolveSystemID(String, String)}.
     *
     * @param publicId The public identifier.
     * @param systemId The system identifier.
     * @return The mapped system ID, <code>null</code> if not mapped.
     */
    public String resolveSystemId(String publicId, String systemId) {
      // This alias gives the same result as resolveSystemID.
      return resolveSystemID(publicId, systemId);
    }

    /**
     * Maps an identifier through the system entries, then the URI entries.
     *
     * @param publicId The public identifier.
     * @param systemId The system identifier or URI.
     * @return The mapped URI, <code>null</code> if not mapped.
     */
    public String resolveEntityURI(String publicId, String systemId) {
      String result = resolveSystemID(publicId, systemId);
      // URI entries are consulted only for a system identifier that neither system nor public
      // entries mapped. getCatalog returns the same cached instance here.
      if (result == null && systemId != null) {
        Catalog catalog = getCatalog();
        result = catalog != null ? catalog.matchURI(systemId) : null;
      }
      return result;
    }

    /**
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
      String mapped = resolveSystemID(publicId, systemId);
      if (mapped == null) {
        // Returning null tells the SAX parser to open the system identifier itself.
        return null;
      }
      InputSource is = new InputSource(mapped);
      // The public identifier is copied onto the new source so the parser still sees it after the
      // mapping.
      is.setPublicId(publicId);
      return is;
    }
  }

  /**
   * The catalogs set by the application.
   */
  private static final List<URI> CATALOGS = new ArrayList<URI>();

  /**
   * The catalog built from the catalog files, <code>null</code> until built.
   */
  private static Catalog catalog;

  /**
   * <code>true</code> after the catalog was built (it may be <code>null</code>).
   */
  private static boolean catalogBuilt;

  /**
   * Gives unsaved editor content.
   */
  private static CatalogResolver editorResolver;

  /**
   * The entity resolver.
   */
  private static final CatalogEntityResolver ENTITY_RESOLVER = new CatalogEntityResolver();

  /**
   * The resolver of resource URIs.
   */
  private static final UriResolver RESOURCE_URI_RESOLVER = new UriResolver() {
    @Override
    public String resolveURI(String href, String systemId) {
      // A one-argument call is the same as a three-argument call with addColon false.
      return resolveURI(href, systemId, false);
    }

    @Override
    public String resolveURI(String href, String base, boolean addColon) {
      if (href == null) {
        return null;
      }
      Catalog c = getCatalog();
      // With no catalog, only the S1000D resolution is tried.
      if (c == null) {
        return resolveS1000D(href, base);
      }
      // The lookup order is: the exact href as a URI entry, then href made absolute against base,
      // then href as a system entry, then S1000D resolution.
      String result = c.matchURI(href);
      if (result == null && base != null) {
        String absolute = URLUtil.makeAbsolute(base, href);
        // The absolute form is looked up only when it differs from href, which avoids repeating
        // the same lookup.
        if (!href.equals(absolute)) {
          result = c.matchURI(absolute);
        }
      }
      if (result == null) {
        result = c.matchSystem(href);
      }
      return result != null ? result : resolveS1000D(href, base);
    }
  };

  /**
   * Resolves the S1000D references (data module codes...) that the catalogs do not map, in the
   * folder of the referencing document.
   */
  private static final CatalogUriResolver S1000D_RESOLVER = new CatalogUriResolver(null);

  /**
   * The resolver of XSLT URIs: a catalog mapping (as a SAX source), or else the URI made absolute
   * (as a stream source).
   */
  private static final URIResolver URI_RESOLVER = new URIResolver() {
    @Override
    public Source resolve(String href, String base) {
      String mapped = RESOURCE_URI_RESOLVER.resolveURI(href, base);
      // Any non-null mapping, including an S1000D one, counts as mapped here.
      if (mapped != null) {
        // A catalog mapping is told apart from the plain URI: it comes as a SAX source.
        return new javax.xml.transform.sax.SAXSource(new org.xml.sax.InputSource(mapped));
      }
      // When nothing is mapped, the processor gets a plain stream source for the URI and reads it
      // directly.
      return new StreamSource(base != null ? URLUtil.makeAbsolute(base, href) : href);
    }
  };

  /**
   * Private constructor.
   */
  private CatalogResolverFactory() {
  }

  /**
   * Sets the catalogs of the application.
   *
   * @param catalogs The catalog URLs.
   */
  public static synchronized void setCatalogs(List<URL> catalogs) {
    // The list is replaced, not extended. URLs that cannot be turned into URIs are dropped without
    // notice.
    CATALOGS.clear();
    for (URL u : catalogs) {
      try {
        CATALOGS.add(u.toURI());
      } catch (java.net.URISyntaxException e) {
        // Skipped.
      }
    }
    // Clearing both flags makes the next getCatalog rebuild from the new list. Both methods lock
    // the class, so a build never sees a half-written list.
    catalogBuilt = false;
    catalog = null;
  }

  /**
   * @return The catalog, <code>null</code> if there are no catalogs.
   */
  static synchronized Catalog getCatalog() {
    if (!catalogBuilt) {
      // The flag is set before building, so a failed build is not retried until setCatalogs is
      // called again, and the catalog stays null until then.
      catalogBuilt = true;
      // The list is copied, so entries from the system property are never added to CATALOGS.
      List<URI> uris = new ArrayList<URI>(CATALOGS);
      String prop = System.getProperty("xml.catalog.files");
      if (prop != null) {
        // The property is split on ";", the separator CatalogsUtil.getCatalogs joins with. Blank
        // parts and locations that cannot be turned into URLs or URIs are skipped.
        for (String part : prop.split(";")) {
          if (!part.trim().isEmpty()) {
            URL u = URLUtil.convertToURL(part.trim());
            if (u != null) {
              try {
                uris.add(u.toURI());
              } catch (java.net.URISyntaxException e) {
                // Skipped.
              }
            }
          }
        }
      }
      if (!uris.isEmpty()) {
        try {
          // With RESOLVE set to "continue", an unmatched lookup returns null instead of throwing.
          // With PREFER set to "public", public entries are used even when a system identifier is
          // present.
          CatalogFeatures features = CatalogFeatures.builder()
              .with(CatalogFeatures.Feature.RESOLVE, "continue")
              .with(CatalogFeatures.Feature.PREFER, "public")
              .build();
          catalog = CatalogManager.catalog(features, uris.toArray(new URI[0]));
        } catch (CatalogException | IllegalArgumentException e) {
          // A catalog that cannot be loaded leaves resolution with no catalog at all, instead of
          // failing each lookup.
          catalog = null;
        }
      }
    }
    return catalog;
  }

  /**
   * @return The resolver of resource URIs (catalog "uri" and "system" entries).
   */
  public static UriResolver getResourceURIResolver() {
    return RESOURCE_URI_RESOLVER;
  }

  /**
   * @param href A reference.
   * @param base The location of the referencing document, may be <code>null</code>.
   * @return The S1000D resource the reference names, <code>null</code> if it names none.
   */
  private static String resolveS1000D(String href, String base) {
    Source source = S1000D_RESOLVER.resolve(href, base);
    // S1000D resolution yields a Source, and only its system ID is kept; no source means no
    // mapping.
    return source != null ? source.getSystemId() : null;
  }

  /**
   * @return The entity resolver of the Xerces parsers: the catalogs (schema locations also
   * through the URI mappings) and the unsaved content of the editors.
   */
  public static ResourceEntityResolver getResourceEntityResolver() {
    // Each call creates a new wrapper, but all of them share the one entity resolver and so the
    // one catalog.
    return new ResourceEntityResolver(ENTITY_RESOLVER, true);
  }

  /**
   * @return The resolver of XSLT URIs.
   */
  public static URIResolver getURIResolver() {
    return URI_RESOLVER;
  }

  /**
   * @return The resolver of entities.
   */
  public static CatalogEntityResolver getEntityResolver() {
    return ENTITY_RESOLVER;
  }

  /**
   * @return The resolver giving the unsaved content of open editors, <code>null</code> if none.
   */
  public static synchronized CatalogResolver getEditorResolver() {
    // This locks the class, the same lock getCatalog and setCatalogs use.
    return editorResolver;
  }

  /**
   * @param resolver The resolver giving the unsaved content of open editors.
   */
  public static synchronized void setEditorResolver(CatalogResolver resolver) {
    editorResolver = resolver;
  }

  /**
   * Completes the input source of an entity: with no source, the unsaved editor content of
   * the system ID is used when there is one; the system ID is corrected.
   *
   * @param source   The source, may be <code>null</code>.
   * @param systemID The system ID of the entity.
   * @return The source, <code>null</code> if there is nothing better than the system ID.
   * @throws IOException If the editor content cannot be read.
   */
  public static InputSource correctInputSource(InputSource source, String systemID) throws IOException {
    // When no source is given, editor content is the only thing tried. Null is returned when there
    // is no editor resolver, the system ID cannot be turned into a URL, or the editor holds no
    // content for it.
    if (source == null) {
      CatalogResolver er = getEditorResolver();
      URL url = systemID != null ? URLUtil.convertToURL(systemID) : null;
      Reader reader = er != null && url != null ? er.getReader(url) : null;
      if (reader == null) {
        return null;
      }
      InputSource is = new InputSource(reader);
      // The system ID is still set on the editor-backed source so relative references inside it
      // resolve against the file's location.
      is.setSystemId(URLUtil.correct(systemID, false));
      return is;
    }
    // A given source is kept and changed in place: only its system ID is corrected, and the same
    // object is returned.
    if (source.getSystemId() != null) {
      source.setSystemId(URLUtil.correct(source.getSystemId(), false));
    }
    return source;
  }

  /**
   * @param file A catalog file.
   * @return <code>true</code> if it can be used as a catalog.
   */
  static boolean isCatalog(File file) {
    // Only existing regular files count, and the ".xml" check is case-sensitive, so "a.XML" is
    // rejected.
    return file.isFile() && file.getName().endsWith(".xml");
  }
}
