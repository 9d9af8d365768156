package ro.dalvetec.exml.workspace.api.editor.page.author.css;

import java.util.List;

/**
 * CSS stylesheets that apply together: those sharing a title, or those without one.
 */
public interface CSSGroup {

  /**
   * @return The title of the group, null for the stylesheets that always apply.
   */
  String getTitle();

  /**
   * @return <code>true</code> for a group of alternate stylesheets.
   */
  boolean isAlternate();

  /**
   * @return The stylesheets of the group.
   */
  List<CSSResource> getUrls();
}
