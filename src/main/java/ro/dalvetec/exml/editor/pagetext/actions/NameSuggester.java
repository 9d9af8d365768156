package ro.dalvetec.exml.editor.pagetext.actions;

/**
 * Fills the content of a new document from what the user gave for it (a title, an ID).
 */
@FunctionalInterface
public interface NameSuggester {

  /**
   * @param existingContent The content of the template.
   * @param xmlDoctypePublicId The public ID of the DOCTYPE of the document, may be <code>null</code>.
   *
   * @return The updated content, <code>null</code> if it cannot be updated.
   */
  String suggest(String existingContent, String xmlDoctypePublicId);
}
