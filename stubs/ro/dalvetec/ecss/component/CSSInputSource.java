/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: a CSS source with its origin (author, user agent).
 */
package ro.dalvetec.ecss.component;

import org.w3c.css.sac.InputSource;

/**
 * A CSS source and its origin.
 */
public class CSSInputSource {

  /** The source. */
  private final InputSource source;
  /** The origin. */
  private final byte origin;

  /**
   * @param source The source.
   * @param origin The origin.
   */
  public CSSInputSource(InputSource source, byte origin) {
    this.source = source;
    this.origin = origin;
  }

  public InputSource getSource() {
    return source;
  }

  public byte getOrigin() {
    return origin;
  }
}
