/*
 * Immutable pair of a resource URL and an optional pointer into it, such as a JSON pointer,
 * telling where something is defined.
 */
package ro.dalvetec.xml;

import java.net.URL;

/**
 * Where something is defined: a resource and, optionally, a pointer inside it.
 */
public class DefinitionLocation {

  /** The resource. */
  private final URL url;

  /** The pointer in the resource (for example a JSON pointer), may be <code>null</code>. */
  private final String pointer;

  /**
   * Constructor.
   *
   * @param url The resource.
   * @param pointer The pointer in the resource, may be <code>null</code>.
   */
  public DefinitionLocation(URL url, String pointer) {
    // Neither argument is checked, and pointer may be null.
    this.url = url;
    this.pointer = pointer;
  }

  /**
   * @return The resource.
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return The pointer in the resource, may be <code>null</code>.
   */
  public String getPointer() {
    return pointer;
  }
}
