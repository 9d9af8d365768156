package ro.dalvetec.exml.workspace.api.util;

import org.xml.sax.EntityResolver;

/**
 * Resolves the location of an entity (a referenced document) from its identifiers, as a location
 * or as the input source of a parser.
 */
public interface EntityUrlResolver extends EntityResolver {
  /**
   * @param publicId The public identifier, may be <code>null</code>.
   * @param systemId The system identifier.
   * @return The resolved location, <code>null</code> when it cannot be resolved.
   */
  String resolveEntityUrl(String publicId, String systemId);

  /**
   * @param publicId The public identifier, may be <code>null</code>.
   * @param systemId The system identifier.
   * @return An input source over the resolved location, <code>null</code> when it cannot be
   *         resolved.
   */
  org.xml.sax.InputSource resolveEntity(String publicId, String systemId);
}
