package ro.dalvetec.ecss.extensions.api.webapp.imagemap;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.editor.AuthorInplaceContext;

/**
 * Creates the image map support for the image of a form control.
 */
@API(type = APIType.INTERNAL, src = SourceType.PUBLIC)
public interface WebappImageMapSupportFactory {
  /**
   * @param context The form control context; its element is the image of the image map.
   * @return The image map support.
   * @throws ImageMapFormatException When the image map cannot be read.
   */
  WebappImageMapSupport createImageMapSupport(AuthorInplaceContext context) throws ImageMapFormatException;

  /**
   * @return A description of the factory.
   */
  String getDescription();
}
