/*
 * Exposes the product version as a fixed string through a single shared instance.
 */
package ro.dalvetec.product;

/**
 * The version of the product.
 */
public class ProductVersion {
  /**
   * The single instance.
   */
  private static final ProductVersion INSTANCE = new ProductVersion("29.0");
  /**
   * The full version, like "29.0".
   */
  private final String version;

  /**
   * @param version The full version.
   */
  private ProductVersion(String version) {
    this.version = version;
  }

  /**
   * @return The single instance.
   */
  public static ProductVersion getInstance() {
    return INSTANCE;
  }

  /**
   * @return The full version.
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return The major version, like "29".
   */
  public String getMajorVersion() {
    // The major version is the text before the first dot: '29.0' gives '29', and a version with no
    // dot is returned whole.
    int dot = version.indexOf('.');
    return dot == -1 ? version : version.substring(0, dot);
  }
}
