/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: resolves the resources a CSS names against a base.
 */
package ro.dalvetec.ecss;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves the resources a CSS names.
 */
public class ResourceResolver {

  /** The base, may be <code>null</code>. */
  private final URL base;

  /**
   * @param base The base, may be <code>null</code>.
   */
  public ResourceResolver(URL base) {
    this.base = base;
  }

  /**
   * @param location A location.
   * @return It resolved against the base.
   * @throws MalformedURLException If it is not a valid location.
   */
  public URL resolve(String location) throws MalformedURLException {
    return base != null ? new URL(base, location) : new URL(location);
  }
}
