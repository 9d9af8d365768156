/*
 * Immutable description of what a reference being created points to. The keyref flag tells whether
 * the reference string is written as a key or as an href, and the document type, when it is known,
 * names the topic type of the target.
 */
package ro.dalvetec.ecss.dita.reference;

/**
 * What a new reference points to: an href or a key, and the document type of the target.
 */
public class ReferenceTarget {

  private final String reference;
  /**
   * Chooses how the reference string is read; false means it is an href.
   */
  private final boolean keyref;
  private final String documentType;

  /**
   * @param reference The href or the key.
   * @param keyref <code>true</code> when the reference is a key.
   * @param documentType The topic type of the target (concept, task...), may be null.
   */
  public ReferenceTarget(String reference, boolean keyref, String documentType) {
    this.reference = reference;
    this.keyref = keyref;
    this.documentType = documentType;
  }

  /** @return The href or the key. */
  public String getReference() {
    return reference;
  }

  /** @return <code>true</code> when the reference is a key. */
  public boolean isKeyref() {
    return keyref;
  }

  /** @return The topic type of the target, may be null. */
  public String getDocumentType() {
    return documentType;
  }
}
