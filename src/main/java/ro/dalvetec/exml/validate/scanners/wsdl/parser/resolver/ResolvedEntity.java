/*
 * Pairs a system ID as it was referenced with the system ID it resolves to, so a resolver can
 * receive one of these and record where the entity really is through the setters.
 */
package ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver;

/**
 * Where an entity referenced from a WSDL document was resolved to.
 */
public class ResolvedEntity {

  /** The system ID. */
  private String systemId;
  /** The resolved system ID. */
  private String resolvedSystemId;

  /**
   * Constructor.
   *
   * @param systemId The system ID as referenced.
   */
  public ResolvedEntity(String systemId) {
    this.systemId = systemId;
    // Both IDs start out equal, so an entity that no resolver redirects still resolves to the
    // place it was referenced from.
    this.resolvedSystemId = systemId;
  }

  /** @return The system ID. */
  public String getSystemId() {
    return systemId;
  }

  /** @param systemId The system ID. */
  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  /** @return The resolved system ID. */
  public String getResolvedSystemId() {
    return resolvedSystemId;
  }

  /** @param resolvedSystemId The resolved system ID. */
  public void setResolvedSystemId(String resolvedSystemId) {
    this.resolvedSystemId = resolvedSystemId;
  }
}
