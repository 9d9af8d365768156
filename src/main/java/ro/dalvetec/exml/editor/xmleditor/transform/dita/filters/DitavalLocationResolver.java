/*
 * Turns a DITAVAL location named by a profiling condition set into a URL. It tries an absolute
 * file path first, then a path relative to the document's system id, then the text itself. A blank
 * location, a relative one with no base, or an absolute path that cannot be made a URL returns
 * null.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.filters;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Resolves the DITAVAL file a profiling condition set names.
 */
public final class DitavalLocationResolver {

  private DitavalLocationResolver() {
  }

  /**
   * @param ditaval      The DITAVAL location as configured: a URL, an absolute file path, or a path
   *                     relative to the document.
   * @param baseSystemId The system id of the document, may be <code>null</code>.
   * @return The DITAVAL URL, <code>null</code> when it cannot be resolved.
   */
  public static URL resolve(String ditaval, String baseSystemId) {
    if (ditaval == null || ditaval.trim().isEmpty()) {
      return null;
    }
    String location = ditaval.trim();
    File file = new File(location);
    // An absolute path such as "/opt/filters/a.ditaval" becomes a file URL directly, before any
    // backslash handling or base resolution.
    if (file.isAbsolute()) {
      try {
        return URLUtil.correct(file);
      } catch (MalformedURLException e) {
        return null;
      }
    }
    location = URLUtil.replaceBackSlash(location);
    // A relative location needs the document's system id as its base. Without one there is nothing
    // to resolve against, so null is returned.
    if (URLUtil.isRelativePath(location)) {
      if (baseSystemId == null) {
        return null;
      }
      location = URLUtil.makeAbsolute(baseSystemId, location);
    }
    return URLUtil.convertToURL(location);
  }
}
