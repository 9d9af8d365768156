package ro.dalvetec.exml.validate.scanners.markdown;

/**
 * A request to find the Schematron that checks Markdown converted to a type: the type and the
 * catalog URI the Schematron is mapped from.
 */
public class ConversionRequest {

  /** The conversion type. */
  private final MarkdownType type;
  /** The catalog URI of the Schematron. */
  private final String url;

  /**
   * Constructor.
   *
   * @param type The conversion type.
   * @param url The catalog URI of the Schematron.
   */
  public ConversionRequest(MarkdownType type, String url) {
    this.type = type;
    this.url = url;
  }

  /** @return The conversion type. */
  public MarkdownType getType() {
    return type;
  }

  /** @return The catalog URI of the Schematron. */
  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return type + " " + url;
  }
}
