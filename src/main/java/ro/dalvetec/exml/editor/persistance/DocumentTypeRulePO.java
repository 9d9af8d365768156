/*
 * Persistent, read-only set of patterns that ties documents to a document type. The patterns cover
 * the root namespace, the root local name, the file name, the public ID, one root attribute (local
 * name, namespace and value) and a Java rule class. The class only holds these values and does no
 * matching itself; DocumentTypePO keeps an array of them and deep-copies it.
 */
package ro.dalvetec.exml.editor.persistance;

import ro.dalvetec.options.PersistentObject;

/**
 * A rule associating documents with a document type. Each value is a pattern where
 * <code>*</code> and <code>?</code> are wildcards; <code>*</code> matches anything.
 */
public class DocumentTypeRulePO implements PersistentObject, Cloneable {

  /**
   * The root namespace.
   */
  private String namespace;
  /**
   * The root local name.
   */
  private String rootElem;
  /**
   * The file name (system ID).
   */
  private String fileName;
  /**
   * The public ID.
   */
  private String publicID;
  /**
   * The local name of a root attribute.
   */
  private String attributeLocalName;
  /**
   * The namespace of a root attribute.
   */
  private String attributeNamespace;
  /**
   * The value of a root attribute.
   */
  private String attributeValue;
  /**
   * A Java class making the decision, or <code>null</code>.
   */
  private String javaRuleClass;

  /**
   * Constructor.
   */
  public DocumentTypeRulePO() {
  }

  /**
   * Constructor.
   *
   * @param namespace The root namespace.
   * @param rootElem The root local name.
   * @param fileName The file name.
   * @param publicID The public ID.
   * @param attributeLocalName The local name of a root attribute.
   * @param attributeNamespace The namespace of a root attribute.
   * @param attributeValue The value of a root attribute.
   * @param javaRuleClass A Java class making the decision, or <code>null</code>.
   */
  public DocumentTypeRulePO(String namespace, String rootElem, String fileName, String publicID,
      String attributeLocalName, String attributeNamespace, String attributeValue, String javaRuleClass) {
    // All eight parameters are Strings, so swapping two of them compiles and goes unnoticed. This
    // is easy to do with attributeLocalName and attributeNamespace, which come in that order.
    this.namespace = namespace;
    this.rootElem = rootElem;
    this.fileName = fileName;
    this.publicID = publicID;
    this.attributeLocalName = attributeLocalName;
    this.attributeNamespace = attributeNamespace;
    this.attributeValue = attributeValue;
    this.javaRuleClass = javaRuleClass;
  }

  /** @return The root namespace. */
  public String getNamespace() {
    // There are no setters, so a rule is changed by building a new one.
    return namespace;
  }

  /** @return The root local name. */
  public String getRootElem() {
    return rootElem;
  }

  /** @return The file name. */
  public String getFileName() {
    return fileName;
  }

  /** @return The public ID. */
  public String getPublicID() {
    return publicID;
  }

  /** @return The local name of a root attribute. */
  public String getAttributeLocalName() {
    return attributeLocalName;
  }

  /** @return The namespace of a root attribute. */
  public String getAttributeNamespace() {
    return attributeNamespace;
  }

  /** @return The value of a root attribute. */
  public String getAttributeValue() {
    return attributeValue;
  }

  /** @return The Java rule class, or <code>null</code>. */
  public String getJavaRuleClass() {
    return javaRuleClass;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      // A field copy is complete here: all eight fields are immutable Strings, so the clone shares
      // nothing that can change. DocumentTypePO.clone relies on this when copying its rules.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
