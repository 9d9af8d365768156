/*
 * Holds, without changing them, the public ID, system ID and root element name of a DTD supplied
 * apart from the document. All three are set once in the constructor and only read afterwards
 * through the getters.
 */
package ro.dalvetec.basic.xml.schema;

/**
 * A DTD given from outside the document: its public and system IDs, and the root it is for.
 */
public class ExternalDTDInfo {

  /** The public ID, <code>null</code> if none. */
  private final String publicId;
  /** The system ID. */
  private final String systemId;
  /** The root element name, <code>null</code> if any. */
  private final String rootName;

  /**
   * Constructor.
   *
   * @param publicId The public ID, <code>null</code> if none.
   * @param systemId The system ID.
   * @param rootName The root element name, <code>null</code> if any.
   */
  public ExternalDTDInfo(String publicId, String systemId, String rootName) {
    // The constructor checks nothing: null values, including a null system ID, are kept as given
    // and returned unchanged by the getters.
    this.publicId = publicId;
    this.systemId = systemId;
    this.rootName = rootName;
  }

  /** @return The public ID, <code>null</code> if none. */
  public String getPublicId() {
    return publicId;
  }

  /** @return The system ID. */
  public String getSystemId() {
    return systemId;
  }

  /** @return The root element name, <code>null</code> if any. */
  public String getRootName() {
    return rootName;
  }
}
