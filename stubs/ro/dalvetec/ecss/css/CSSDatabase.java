/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the CSS rules of a document.
 */
package ro.dalvetec.ecss.css;

/**
 * The CSS rules a document is styled with.
 */
public class CSSDatabase {

  /** The CSS context. */
  private final CSSContext context;
  /** The location of the main CSS. */
  private final String location;

  /**
   * @param context The CSS context.
   * @param location The location of the main CSS.
   */
  public CSSDatabase(CSSContext context, String location) {
    this.context = context;
    this.location = location;
  }

  public CSSContext getContext() {
    return context;
  }

  public String getLocation() {
    return location;
  }
}
