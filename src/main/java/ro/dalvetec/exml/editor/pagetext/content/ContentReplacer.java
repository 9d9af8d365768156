package ro.dalvetec.exml.editor.pagetext.content;

/**
 * Changes the content of a new file before it is written.
 */
public interface ContentReplacer {

  /**
   * @param text The content of the file.
   * @param url The location of the file (or of the resource it is created from).
   *
   * @return The content to write.
   */
  String replace(String text, String url);
}
