/*
 * Holds an immutable pair of an image-map area's link target and label. ImageMapFactory builds it
 * from an area's first xref: the href attribute and the trimmed text. Both are null when the area
 * has no xref.
 */
package ro.dalvetec.ecss.imagemap;

/**
 * The link of an image map area: its target and the label shown on the area.
 */
public class AreaLink {
  /**
   * The link target, may be <code>null</code>.
   */
  private final String href;
  /**
   * The label, may be <code>null</code>.
   */
  private final String label;

  /**
   * @param href The link target, may be <code>null</code>.
   * @param label The label, may be <code>null</code>.
   */
  public AreaLink(String href, String label) {
    this.href = href;
    this.label = label;
  }

  /**
   * @return The link target, may be <code>null</code>.
   */
  public String getHref() {
    return href;
  }

  /**
   * @return The label, may be <code>null</code>.
   */
  public String getLabel() {
    return label;
  }
}
