package ro.dalvetec.ecss.extensions.api.webapp.imagemap;

import java.util.List;
import java.util.Optional;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Gives the web editor the areas and the image size of an image map.
 */
@API(type = APIType.INTERNAL, src = SourceType.PUBLIC)
public interface WebappImageMapSupport {
  /**
   * @param currentImage The index of the image.
   * @return The views of its areas.
   */
  List<WebappAreaView> getAreas(int currentImage);

  /**
   * @param currentImage The index of the image.
   * @return The size of the image, when known.
   */
  Optional<Rectangle> getImageSize(int currentImage);
}
