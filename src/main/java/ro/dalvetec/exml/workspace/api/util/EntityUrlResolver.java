package ro.dalvetec.exml.workspace.api.util;

/**
 * Resolves the location of an entity (a referenced document) from its identifiers.
 */
public interface EntityUrlResolver {
  /**
   * @param publicId The public identifier, may be <code>null</code>.
   * @param systemId The system identifier.
   * @return The resolved location, <code>null</code> when it cannot be resolved.
   */
  String resolveEntityUrl(String publicId, String systemId);
}
