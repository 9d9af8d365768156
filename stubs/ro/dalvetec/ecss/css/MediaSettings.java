/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the media (screen, print) the CSS is applied for.
 */
package ro.dalvetec.ecss.css;

/**
 * The media the CSS is applied for.
 */
public class MediaSettings {

  /** The media type. */
  private String media = "screen";

  public String getMedia() {
    return media;
  }

  public void setMedia(String media) {
    this.media = media;
  }
}
