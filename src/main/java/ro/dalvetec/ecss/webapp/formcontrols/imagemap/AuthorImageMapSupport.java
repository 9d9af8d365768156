/*
 * Adapts an image map model and its image element to the webapp image-map interface. getAreas asks
 * getImageSize for the image bounds, collects the model's areas within them, and turns each into a
 * view through AreaViewFactory. getImageSize reads the width and height attributes through
 * ImageSizeResolver. Only when the element has a positive scale does it first read the natural
 * size of the image named by the href attribute. getScale is read by SvgImageMapWriter when it
 * wrote no width or height.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.css.URIContent;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappAreaView;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappImageMapSupport;
import ro.dalvetec.ecss.imagemap.ImageMapArea;
import ro.dalvetec.ecss.imagemap.ImageMapModel;
import ro.dalvetec.ecss.imagemap.InvalidAreaException;
import ro.dalvetec.ecss.webapp.ImageScaleUtil;
import ro.dalvetec.ecss.webapp.ImageUtil;
import ro.dalvetec.exml.view.graphics.Dimension;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Wrap a {@link ImageMapModel} into a {@link WebappImageMapSupport} class.
 * 
  */
public class AuthorImageMapSupport implements WebappImageMapSupport {

  private static final Logger logger = LoggerFactory.getLogger(AuthorImageMapSupport.class.getName());
  
  /**
   * Image map.
   */
  private ImageMapModel imageMap;
  
  /**
   * Image element.
   */
  private AuthorElement element;

  /**
   * Constructor.
   * 
   * @param imageMap Image map.
   * @param element Image element.
   */
  public AuthorImageMapSupport(ImageMapModel imageMap, AuthorElement element) {
    this.imageMap = imageMap;
    this.element = element;
  }

  @Override
  public List<WebappAreaView> getAreas(int currentImage) {
    // When no element is set, the bounds fall back to a 0x0 rectangle at the origin, so areas are
    // still collected instead of failing.
    Rectangle rectangle = getImageSize(currentImage).orElse(new Rectangle(0,0,0,0));
    List<ImageMapArea> shapes = ImageMapArea.collectAreas(imageMap, rectangle);
    return shapes.stream()
        .map(this::toAreaView)
        .filter((areaView) -> areaView.isPresent())
        .map((areaView) -> areaView.get())
        .collect(Collectors.toList());
  }

  /**
   * createView throws for a shape that is not a rectangle, circle or polygon. Such an area maps to
   * empty and getAreas filters it out, so one bad area does not lose the whole list.
   */
  private Optional<WebappAreaView> toAreaView(ImageMapArea shape) {
    try {
      return Optional.of(AreaViewFactory.createView(shape));
    } catch (InvalidAreaException e) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<Rectangle> getImageSize(int currentImage) {
    if (element == null) {
      return Optional.empty();
    } else {
      Dimension dimension = null;
      // The referenced image file is read only when scaling applies; otherwise dimension stays
      // null and the resolver works from the attributes alone.
      if (ImageScaleUtil.getScale(element) > 0) {
        dimension = getHrefImageSize(element);
      }
      ImageSizeResolver sizeResolver = new ImageSizeResolver();
      return Optional.of(sizeResolver.computeRectangle(element, currentImage, dimension));
    }
  }

  /**
   * -1 means there is no element; any value of zero or below makes SvgImageMapWriter skip the
   * data-scale attribute.
   */
  int getScale() {
    return (element == null) ? -1 : ImageScaleUtil.getScale(element);
  }
  
  /**
   * Returns null when href is missing, the element has no base URL, the URL cannot be resolved or
   * built, or the image size cannot be read; that null reaches the resolver as no natural
   * dimension.
   */
  private static Dimension getHrefImageSize(AuthorElement element) {
    AttrValue hrefA = element.getAttribute("href");
    if (hrefA != null && hrefA.getValue() != null) {
      URL refURL = element.getXMLBaseURL();
      if (refURL == null) {
        return null;
      }

      try {
        // The href is expanded through the catalog and resolved against the element's base URL, so
        // relative references work.
        URL absoluteURL = URIContent.getCatalogExpandedURL(hrefA.getValue(), refURL.toExternalForm());
        if (absoluteURL != null && ImageUtil.canReadImageSize(absoluteURL)) {
          return ImageUtil.readImageSize(absoluteURL.toExternalForm());
        }
      } catch (MalformedURLException e) {
        logger.debug(() -> "Could not resolve image href for size computation: " + hrefA.getValue(), e);
      }
    }
    return null;
  }
}
