/*
 * Gathers one parsed image map: the document location and label font size fixed at creation, plus
 * the image references and areas that ImageMapFactory appends in document order. The add methods
 * are package-private, so only code in this package fills the model. Other code reads it through
 * unmodifiable views.
 */
package ro.dalvetec.ecss.imagemap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An image map: its images and its areas.
 */
public class ImageMapModel {
  /**
   * The location of the document holding the image map.
   */
  private final URL baseLocation;
  /**
   * The font size of the image map, in pixels.
   */
  private final int fontSize;
  /**
   * The references of the images.
   */
  private final List<String> images = new ArrayList<String>();
  /**
   * The areas.
   */
  private final List<ImageMapArea> areas = new ArrayList<ImageMapArea>();

  /**
   * @param baseLocation The location of the document holding the image map.
   * @param fontSize The font size of the image map, in pixels.
   */
  public ImageMapModel(URL baseLocation, int fontSize) {
    this.baseLocation = baseLocation;
    this.fontSize = fontSize;
  }

  /**
   * @return The location of the document holding the image map.
   */
  public URL getBaseLocation() {
    return baseLocation;
  }

  /**
   * @return The font size of the image map, in pixels.
   */
  public int getFontSize() {
    return fontSize;
  }

  /**
   * @param href The reference of an image.
   */
  void addImage(String href) {
    images.add(href);
  }

  /**
   * @return The references of the images.
   */
  public List<String> getImages() {
    // The view is backed by the list, so it also shows entries added later but cannot change them.
    return Collections.unmodifiableList(images);
  }

  /**
   * @param area An area.
   */
  void addArea(ImageMapArea area) {
    // Areas are kept in the order they were added, which is the order of the area elements.
    areas.add(area);
  }

  /**
   * @return The areas.
   */
  public List<ImageMapArea> getAreas() {
    return Collections.unmodifiableList(areas);
  }
}
