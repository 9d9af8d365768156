package ro.dalvetec.ecss.extensions.api.node;

/**
 * The document node of the Author model.
 */
public interface AuthorDocument extends AuthorParentNode {

  /**
   * @return The root element.
   */
  AuthorElement getRootElement();

  /**
   * @return The system ID of the document.
   */
  String getSystemID();
}
