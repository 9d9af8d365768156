/*
 * Wraps a renderer's accessible context and changes only the accessible name, turning an HTML name
 * from the wrapped context into plain text.
 */
package ro.dalvetec.ui.application;

import javax.accessibility.AccessibleContext;

import ro.dalvetec.ui.html.HtmlUtil;

/**
 * The accessible context of a tree cell renderer. Tree cells often render HTML labels; the screen
 * reader gets their plain text as the accessible name.
 */
public class TreeCellAccessibleContext extends AccessibleContextDelegate {

  /**
   * @param delegate The context of the renderer.
   */
  public TreeCellAccessibleContext(AccessibleContext delegate) {
    super(delegate);
  }

  /**
   * @see ro.dalvetec.ui.application.AccessibleContextDelegate#getAccessibleName()
   */
  @Override
  public String getAccessibleName() {
    String name = super.getAccessibleName();
    if (name != null && HtmlUtil.isHtml(name)) {
      // Tags are stripped before entities are decoded, so an escaped "&lt;b&gt;" survives as the
      // text "<b>". "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<". Other
      // entities are left as they are.
      name = name.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
          .replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&").trim();
    }
    return name;
  }
}
