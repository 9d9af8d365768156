package ro.dalvetec.xml.catalogresolver;

/**
 * Maps an identifier to a system ID.
 */
public interface UriResolver {

  /**
   * Maps an identifier to a system ID.
   *
   * @param href The identifier.
   * @param systemId The second identifier, may be null.
   *
   * @return The URI in external form, or null when this resolver does not handle the identifier.
   */
  String resolveURI(String href, String systemId);

  /**
   * Maps an identifier to a system ID.
   *
   * @param href The identifier.
   * @param systemId The second identifier, may be null.
   * @param addColon Resolution flag.
   *
   * @return The URI in external form, or null when this resolver does not handle the identifier.
   */

  String resolveURI(String href, String systemId, boolean addColon);
}
