package ro.dalvetec.exml.workspace.api.editor.page.author.css;

/**
 * One CSS stylesheet of a group.
 */
public interface CSSResource {

  /**
   * @return The stylesheet location, may hold editor variables.
   */
  String getCssURL();
}
