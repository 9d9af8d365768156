package ro.dalvetec.ecss.extensions.api;

import java.io.Reader;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A Java rule of a document type association that can also read the document content and the
 * parameters of its URL.
 */
public interface DocumentTypeAdvancedCustomRuleMatcher extends DocumentTypeCustomRuleMatcher {

  /**
   * @param systemID The document system ID.
   * @param rootNamespace The namespace of the root element.
   * @param rootLocalName The local name of the root element.
   * @param doctypePublicID The public ID of the DOCTYPE, <code>null</code> if none.
   * @param rootAttributeName The root attribute the rule names, <code>null</code> if none.
   * @param rootAttributes The attributes of the root element.
   * @param customParameters The parameters of the document URL, read only.
   * @param inputReader The document content, <code>null</code> if not available.
   *
   * @return <code>true</code> if the document belongs to the document type.
   */
  boolean matches(String systemID, String rootNamespace, String rootLocalName, String doctypePublicID,
      String rootAttributeName, Attributes rootAttributes, Map<String, String> customParameters, Reader inputReader);
}
