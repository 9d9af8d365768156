package ro.dalvetec.ecss.dita;

import java.net.URL;

/**
 * The document a new topic is created from (or referred from).
 */
public interface SourceDocumentInfo extends DitaNodeInfo {

  /**
   * @return The base URL against which the references of the document are resolved,
   *         <code>null</code> if not known.
   */
  URL getXmlBase();

  /**
   * @return The type of the new document (the extension of the templates offered for it).
   */
  String getDocumentType();

  /**
   * @return The name of the new document while it has no file.
   */
  String getUntitledName();
}
