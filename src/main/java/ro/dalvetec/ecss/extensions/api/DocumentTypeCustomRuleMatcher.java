package ro.dalvetec.ecss.extensions.api;

import org.xml.sax.Attributes;

/**
 * A Java rule of a document type association: decides whether a document belongs to the
 * document type from what its prolog and root element say.
 */
public interface DocumentTypeCustomRuleMatcher extends Extension {

  /**
   * @param systemID The document system ID.
   * @param rootNamespace The namespace of the root element.
   * @param rootLocalName The local name of the root element.
   * @param doctypePublicID The public ID of the DOCTYPE, <code>null</code> if none.
   * @param rootAttributes The attributes of the root element.
   *
   * @return <code>true</code> if the document belongs to the document type.
   */
  boolean matches(String systemID, String rootNamespace, String rootLocalName, String doctypePublicID,
      Attributes rootAttributes);
}
