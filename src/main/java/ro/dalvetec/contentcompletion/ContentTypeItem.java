package ro.dalvetec.contentcompletion;

/**
 * A completion proposal that belongs to a content type.
 */
public interface ContentTypeItem {
  /**
   * @return The content type of the proposal, for example <code>text/xml</code>.
   */
  String getContentType();
}
