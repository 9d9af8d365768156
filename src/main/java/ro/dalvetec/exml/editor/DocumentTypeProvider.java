package ro.dalvetec.exml.editor;

/**
 * Gives the document types (frameworks) known to the application.
 */
public interface DocumentTypeProvider {

  /**
   * @return The file name patterns of the association rules of the enabled document types, like
   * <code>*.dita</code>.
   */
  String[] getFilePatterns();
}
