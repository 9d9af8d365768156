/*
 * Lists the extensions taken as HTML, as a new array on each call.
 */
package ro.dalvetec.exml.editor.pagetext.html;

/**
 * The file extensions of HTML documents.
 */
public class HtmlExtensions {

  /**
   * @return The extensions, without the dot.
   */
  public String[] getExtensions() {
    return new String[] {"html", "htm", "xhtml"};
  }
}
