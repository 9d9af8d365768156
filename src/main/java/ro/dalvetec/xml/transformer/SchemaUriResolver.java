/*
 * A Saxon SchemaURIResolver that turns schema locations into stream sources. For each location it
 * tries the catalogs first and falls back to resolving against the base URI. Only when no location
 * yields a source is the target namespace itself looked up in the catalogs. Saxon hands the
 * configuration in through setConfiguration before it uses the resolver.
 */
package ro.dalvetec.xml.transformer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.trans.XPathException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Resolves the schema documents Saxon loads (xs:import, xs:include, schema locations) through the
 * catalogs of the application; an unmapped location is made absolute against its base.
 */
public class SchemaUriResolver implements SchemaURIResolver {

  /**
   * The configuration using this resolver.
   */
  private Configuration configuration;

  @Override
  public void setConfiguration(Configuration config) {
    // Kept only so getConfiguration can return it; resolve does not read it.
    this.configuration = config;
  }

  /**
   * @return The configuration using this resolver.
   */
  public Configuration getConfiguration() {
    return configuration;
  }

  @Override
  public Source[] resolve(String targetNamespace, String baseURI, String[] locations) throws XPathException {
    List<Source> sources = new ArrayList<Source>();
    if (locations != null) {
      // One source is made per location, in order, and duplicates are kept. For example, location
      // "a.xsd" with base "file:/s/main.xsd" and no catalog entry becomes the absolute form that
      // URLUtil.makeAbsolute builds, while with no base "a.xsd" is used as is.
      for (String location : locations) {
        String resolved = CatalogResolverFactory.getResourceURIResolver().resolveURI(location, baseURI);
        if (resolved == null) {
          resolved = baseURI != null ? URLUtil.makeAbsolute(baseURI, location) : location;
        }
        sources.add(new StreamSource(resolved));
      }
    }
    // Runs only when no source was made, which happens only when locations is null or empty, since
    // every location yields a source. An empty namespace is never looked up.
    if (sources.isEmpty() && targetNamespace != null && !targetNamespace.isEmpty()) {
      // No location: the namespace may be mapped in the catalogs.
      String resolved = CatalogResolverFactory.getResourceURIResolver().resolveURI(targetNamespace, baseURI);
      if (resolved != null) {
        sources.add(new StreamSource(resolved));
      }
    }
    // An empty array when nothing resolved, never null.
    return sources.toArray(new Source[0]);
  }
}
