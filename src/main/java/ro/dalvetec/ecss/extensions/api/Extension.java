package ro.dalvetec.ecss.extensions.api;

/**
 * An extension a document type adds to its editors.
 */
public interface Extension {

  /**
   * @return A short description of the extension.
   */
  String getDescription();
}
