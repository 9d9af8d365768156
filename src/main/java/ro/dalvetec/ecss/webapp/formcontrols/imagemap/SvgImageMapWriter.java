package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappAreaView;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappImageMapSupport;
import ro.dalvetec.ecss.webapp.markup.MarkupWriter;
import ro.dalvetec.ecss.webapp.markup.StartTag;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * SVG image map writer.
 * 
 */
public class SvgImageMapWriter {

  /**
   * Image map
   */
  private WebappImageMapSupport support;

  /**
   * Creates new instance of {@link SvgImageMapWriter}
   * 
   * @param support Image map.
   */
  public SvgImageMapWriter(WebappImageMapSupport support) {
    this.support = support;
  }

  /**
   * Writes svg map.
   * 
   * @param imgSrc Image path.
   * @param currentImage Current image number.
   * @param withAreas <code>true</code> to also write the areas of the image map.
   * @param writer The writer to write to.
   * @exception IOException Problems occure during writing image.
   */
  public void writeSvg(String imgSrc, int currentImage, boolean withAreas, MarkupWriter writer) throws IOException {
    // Attributes can be added to this tag only until end() is called below.
    StartTag svg = writer.startElement("svg");
    // This flag is set when either the width or the height is non-zero. A zero dimension means it
    // is unknown and is not written.
    boolean widthDefined = false;

    // Delegate to the image map if it can provide us a size
    Optional<Rectangle> rectangleOpt = support.getImageSize(currentImage);

    if (rectangleOpt.isPresent()) {
      if(rectangleOpt.get().width != 0) {
        svg.intAttribute("width", rectangleOpt.get().width);
        widthDefined = true;
      }
      if(rectangleOpt.get().height != 0) {
        svg.intAttribute("height", rectangleOpt.get().height);
        widthDefined = true;
      }

    }

    // Scale the size if necessary
    if (!widthDefined && support instanceof AuthorImageMapSupport) {
      AuthorImageMapSupport authorImageMap = (AuthorImageMapSupport) support;
      int scale = authorImageMap.getScale();
      if (scale > 0) {
        svg.intAttribute("data-scale", scale);
      }
    }

    // end() closes the start tag, so the style block and the areas are written as children of svg.
    svg.attribute("data-image-href", imgSrc).intAttribute("font-size", 10).attribute("version", "1.1").end();

    writeStyles(writer);
    
    if (withAreas) {
      // Each area view is cast to SvgAreaView, so the support must return only views made by
      // AreaViewFactory.
      List<WebappAreaView> areaViews = support.getAreas(currentImage);
      for (WebappAreaView webappAreaView : areaViews) {
        SvgAreaView areaView = (SvgAreaView) webappAreaView;
        areaView.writeTo(writer);
      }
    }

    writer.writeText("\n");
    writer.endElement("svg");
  }

  private static void writeStyles(MarkupWriter writer) throws IOException {
    writer.writeRaw(
        "\n" + 
        "  <style type=\"text/css\">\n" + 
        "    .border { fill:none; stroke:blue; stroke-width:0.1em }\n" + 
        "    .shape { fill:none; stroke:blue; stroke-width:0.2em }\n" + 
        "    .layer { fill:blue; stroke:blue }\n" + 
        "    .label { fill:white; text-anchor: middle; dominant-baseline: middle; font-family: Times New Roman; font-weight: normal; }\n" + 
        "  </style>");
  }
}
