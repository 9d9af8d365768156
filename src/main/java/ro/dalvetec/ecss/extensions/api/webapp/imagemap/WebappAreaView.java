package ro.dalvetec.ecss.extensions.api.webapp.imagemap;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The view of one area of an image map, as the web editor draws it.
 */
@API(type = APIType.INTERNAL, src = SourceType.PUBLIC)
public interface WebappAreaView {
  /**
   * @return The index of the image the area belongs to.
   */
  int getImageIndex();

  /**
   * @return The label shown on the area, may be <code>null</code>.
   */
  String getLabel();
}
