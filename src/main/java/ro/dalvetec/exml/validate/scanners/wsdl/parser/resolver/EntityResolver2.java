package ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver;

/**
 * Resolves the schemas and documents a WSDL document references, by namespace and system ID.
 */
public interface EntityResolver2 {

  /**
   * @param resourceIdentifier The system ID of the referencing document.
   * @param namespace The namespace of the referenced schema, <code>null</code> if none.
   * @param systemID The referenced system ID, <code>null</code> if none.
   * @param resolvedEntity Receives where the entity resolves to.
   */
  void resolveEntity(String resourceIdentifier, String namespace, String systemID, ResolvedEntity resolvedEntity);
}
