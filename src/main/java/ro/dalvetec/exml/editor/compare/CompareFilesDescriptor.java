package ro.dalvetec.exml.editor.compare;

import java.net.URL;

import ro.dalvetec.basic.util.Equaler;

/**
 * Holds the information required to load a file comparison inside the text tabbed editor.
 */
public class CompareFilesDescriptor {

  /**
   * Label for the left side.
   */
  private final String leftLabel;
  /**
   * URL to the left side.
   */
  private final URL leftUrl;
  /**
   * Label for the right side.
   */
  private final String rightLabel;
  /**
   * URL to the right side.
   */
  private final URL rightUrl;
  /**
   * URL to the ancestor side.
   */
  private final URL ancestorUrl;
  /**
   * True if the ancestor file should be displayed.
   */
  private final boolean showAncestor;

  /**
   * Constructor.
   *
   * @param leftLabel Label for the left side.
   * @param leftUrl URL to the left side.
   * @param rightLabel Label for the right side.
   * @param rightUrl URL to the right side.
   * @param ancestorUrl URL to the ancestor file or <code>null</code>.
   * @param showAncestor <code>True</code> if the ancestor file should be displayed.
   */
  public CompareFilesDescriptor(
      String leftLabel,
      URL leftUrl,
      String rightLabel,
      URL rightUrl,
      final URL ancestorUrl,
      final boolean showAncestor) {
    // Instances are immutable, so a changed comparison needs a new descriptor. Any URL or label
    // may be null.
    this.leftLabel = leftLabel;
    this.leftUrl = leftUrl;
    this.rightLabel = rightLabel;
    this.rightUrl = rightUrl;
    this.ancestorUrl = ancestorUrl;
    this.showAncestor = showAncestor;
  }

  /**
   * @return Label for the left side.
   */
  public String getLeftLabel() {
    return leftLabel;
  }

  /**
   * @return URL to the left side.
   */
  public URL getLeftUrl() {
    return leftUrl;
  }

  /**
   * @return Label for the right side.
   */
  public String getRightLabel() {
    return rightLabel;
  }

  /**
   * @return URL to the right side.
   */
  public URL getRightUrl() {
    return rightUrl;
  }

  /**
   * @return URL to the ancestor side or <code>null</code>.
   */
  public URL getAncestorUrl() {
    return ancestorUrl;
  }

  /**
   * @return True if the ancestor file should be displayed.
   */
  public boolean isShowAncestor() {
    return showAncestor;
  }

  /**
   * @return {@code true} if none of the sides has a URL.
   */
  public boolean hasNoFiles() {
    // Labels are ignored: a descriptor with labels but no URLs still has no files.
    return leftUrl == null && rightUrl == null && ancestorUrl == null;
  }

  /**
   * @return {@code true} if the other descriptor refers to the same per-side URLs (everything except the labels and the
   * ancestor visibility).
   */
  public boolean hasSameUrls(final CompareFilesDescriptor other) {
    // A null other gives false. This also keeps isSameAs from reading the fields of a null
    // descriptor.
    return other != null
        && urlsEqual(leftUrl, other.leftUrl)
        && urlsEqual(rightUrl, other.rightUrl)
        && urlsEqual(ancestorUrl, other.ancestorUrl);
  }

  /**
   * @return {@code true} if the other descriptor is identical, labels and ancestor visibility included.
   */
  public boolean isSameAs(final CompareFilesDescriptor other) {
    return hasSameUrls(other)
        && Equaler.verifyEquals(leftLabel, other.leftLabel)
        && Equaler.verifyEquals(rightLabel, other.rightLabel)
        && showAncestor == other.showAncestor;
  }

  /**
   * Compares two URLs by their external form, resilient to {@code null}.
   */
  private static boolean urlsEqual(final URL a, final URL b) {
    // External forms are compared as strings because URL.equals may resolve host names.
    final String externalA = a != null ? a.toExternalForm() : null;
    final String externalB = b != null ? b.toExternalForm() : null;
    return Equaler.verifyEquals(externalA, externalB);
  }

  @Override
  public String toString() {
    return "CompareFilesDescriptor [left=" + leftUrl + ", right=" + rightUrl + ", ancestor=" + ancestorUrl + "]";
  }
}
