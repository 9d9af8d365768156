/*
 * Adapts a SAX EntityResolver to the Xerces XNI entity resolver interface. For each request it
 * tries, in order: the shared URI resolver for schema locations, the wrapped delegate, and, for
 * schema imports, the namespace looked up as a URI. Two Options flags gate the last two steps for
 * schemas. When correction is enabled, the result passes through
 * CatalogResolverFactory.correctInputSource before being copied into an XMLInputSource. Any
 * exception is logged at debug level and yields null.
 */
package ro.dalvetec.xml.catalogresolver;

import java.io.IOException;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLSchemaDescription;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import ro.dalvetec.exml.options.Options;

/**
 * Resource Entity Resolver.
 */
public class ResourceEntityResolver implements XMLEntityResolver{
  private static final Logger LOG = LoggerFactory.getLogger(ResourceEntityResolver.class.getName());
  private final EntityResolver delegate;
  /**
   * When true, every result goes through correctInputSource, including a null one, and that call
   * may supply a source where all earlier steps failed.
   */
  private final boolean correctInputs;

  /**
   * Entity resolver used by this instance.
   *
   * @return Entity resolver.
   */
  public EntityResolver getDelegate() {
    return this.delegate;
  }

  /**
   * Constructor.
   * 
   * @param delegate The JAXP {@link EntityResolver}.
   * @param correctInputs <code>true</code> if the resolved input source must be corrected.
   * 
   * @see {@link CatalogResolverFactory#correctInputSource(org.xml.sax.InputSource, String)}.
   */
  public ResourceEntityResolver(EntityResolver delegate, boolean correctInputs) {
    this.delegate = delegate;
    this.correctInputs = correctInputs;
  }

  @Override
  public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) throws XNIException, IOException {
    // Stays null until a step resolves the request; each later step runs only while it is null, so
    // the first successful step wins.
    InputSource source = null;
    try {
      if (resourceIdentifier == null) {
        return null;
      } else {
        String expandedSystemID = resourceIdentifier.getExpandedSystemId();
        final boolean isXMLSchemaDescription = resourceIdentifier instanceof XMLSchemaDescription;
        // Schema locations are first resolved through the URI resolver.
        if (isXMLSchemaDescription && expandedSystemID != null) {
          // The second argument is null, so this lookup depends only on the expanded system ID.
          String uriResolved = CatalogResolverFactory.getResourceURIResolver().resolveURI(expandedSystemID, null);
          if (uriResolved != null) {
            source = new InputSource();
            source.setSystemId(uriResolved);
          }
        }

        // Non-schema entities always reach the delegate. Schema locations reach it only after the
        // URI lookup failed and the option allows system mappings. A request with neither a public
        // ID nor an expanded system ID skips the delegate.
        if (source == null
            && (!isXMLSchemaDescription || Options.getInstance().getBooleanProperty("resolve.schema.locations.also.through.system.mappings"))
            && (resourceIdentifier.getPublicId() != null || expandedSystemID != null)) {
          if (this.delegate instanceof SchemaAwareEntityResolver) {
            // Schema-aware delegates get the three-argument call with false; any other delegate
            // gets the plain SAX two-argument call.
            source = ((SchemaAwareEntityResolver) this.delegate).resolveEntity(resourceIdentifier.getPublicId(), expandedSystemID, false);
          } else {
            source = this.delegate.resolveEntity(resourceIdentifier.getPublicId(), expandedSystemID);
          }
        }

        // If we resolve XML Schemas by their Target Namespace we also need to take this mapping into account.
        if (source == null
            && resourceIdentifier instanceof XMLSchemaDescription
            && ((XMLSchemaDescription) resourceIdentifier).getContextType() == XMLSchemaDescription.CONTEXT_IMPORT
            && Options.getInstance().getBooleanProperty("process.namespaces.through.uri.mapping.for.xml.schema")) {
          
          // If there is an import statement try resolving the namespace as a system ID.
          String namespace = resourceIdentifier.getNamespace();
          if (namespace != null) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("Trying to resolve the namespace as a system ID: " + namespace);
            }
            // For an import, the namespace string itself is looked up as though it were a
            // location.
            String uriResolved = CatalogResolverFactory.getResourceURIResolver().resolveURI(namespace, null);
            if (uriResolved != null) {
              source = new InputSource();
              source.setSystemId(uriResolved);
            }
          }
        }
        
        boolean readerHasChanged = false;
        if (this.correctInputs) {
          // Ends true only when nothing was resolved before correction and the corrected source
          // has a character stream. For example, null before and a reader after gives true, while
          // an already resolved source gives false.
          readerHasChanged = source == null;
          source = CatalogResolverFactory.correctInputSource(source, expandedSystemID);
          if (readerHasChanged && source != null && source.getCharacterStream() != null) {
            readerHasChanged = true;
          } else {
            readerHasChanged = false;
          }
        }

        if (source == null) {
          return null;
        } else {
          XMLInputSource xmlIs = new XMLInputSource(source.getPublicId(), source.getSystemId(), null);
          // A substituted reader keeps the literal and base system IDs of the request instead of
          // the corrected source's system ID.
          if (readerHasChanged && resourceIdentifier.getLiteralSystemId() != null && resourceIdentifier.getBaseSystemId() != null) {
            xmlIs.setBaseSystemId(resourceIdentifier.getBaseSystemId());
            xmlIs.setSystemId(resourceIdentifier.getLiteralSystemId());
          }
          // Streams and encoding are copied separately because the constructor above sets only the
          // public and system IDs.
          xmlIs.setByteStream(source.getByteStream());
          xmlIs.setCharacterStream(source.getCharacterStream());
          xmlIs.setEncoding(source.getEncoding());
          return xmlIs;
        }
      }
    } catch (Exception ex) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Got exception trying to resolve: " + resourceIdentifier, ex);
      }
    }
    return null;
  }

}
