/*
 * Resolves the style guide URL of a framework from the location its descriptor is stored at. It
 * gives null when there is no store location, when the URL cannot be built, or when a local file
 * is missing. Static only; the private constructor keeps it from being created.
 */
package ro.dalvetec.ecss.extensions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Finds the style guide of a framework: the file styleguide/styleguide.xml in the framework folder.
 */
public class StyleGuideLocator {

  /**
   * The style guide location, relative to the framework folder.
   */
  public static final String STYLE_GUIDE_PATH = "styleguide/styleguide.xml";

  /**
   * Private constructor.
   */
  private StyleGuideLocator() {
  }

  /**
   * @param documentType The framework.
   * @return The URL of its style guide, or <code>null</code> when it has none.
   */
  public static URL locateStyleGuideUrl(DocumentTypePO documentType) {
    URL storeLocation = documentType.getStoreLocation();
    if (storeLocation == null) {
      return null;
    }
    try {
      // Resolved against the URL that URLUtil.getParentURL returns for the store location; a
      // malformed result lands in the catch below.
      URL styleGuide = new URL(URLUtil.getParentURL(storeLocation), STYLE_GUIDE_PATH);
      // A local framework must hold the file; a remote one is read as it is.
      File file = URLUtil.getAbsoluteFileFromFileUrl(styleGuide);
      return file == null || file.isFile() ? styleGuide : null;
    } catch (MalformedURLException e) {
      // A URL that cannot be built counts as no style guide, not as an error for the caller.
      return null;
    }
  }
}
