/*
 * Picks a DITAVAL location either from the editor's condition set or from the filters' own
 * location, then turns it into a URL. The location has its editor variables expanded with the
 * document as context. It is resolved against the document URL when one is given, and taken as a
 * file path when it does not parse as a URL. The result is wrapped in a Resolution whose URL is
 * null when nothing was configured or resolution failed.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.filters.DITAVALFiltersPO;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Finds the DITAVAL file a transformation or the editor filters with: the file of the current
 * condition set, or the file of the filters, with its editor variables expanded and resolved
 * against the document.
 */
public final class DitavalResolver {

  private static final Logger logger = LoggerFactory.getLogger(DitavalResolver.class.getName());

  private DitavalResolver() {
  }

  /**
   * The DITAVAL file found.
   */
  public static class Resolution {
    private final URL ditavalURL;

    /**
     * @param ditavalURL The DITAVAL file, may be null.
     */
    public Resolution(URL ditavalURL) {
      this.ditavalURL = ditavalURL;
    }

    /**
     * @return The DITAVAL file, or null when there is none.
     */
    public URL getDitavalURL() {
      return ditavalURL;
    }
  }

  /**
   * @param documentURL The document, the base of relative locations; may be null.
   * @param filters The filters.
   * @param conditionSet The condition set applied in the editor, may be null.
   * @return The DITAVAL file found.
   */
  public static Resolution resolve(String documentURL, DITAVALFiltersPO filters,
      ProfileConditionsSetInfoPO conditionSet) {
    String location = null;
    // With the current condition set chosen, the filters' own location is ignored. A null set, or
    // one that does not use DITAVAL, leaves location null, so the result holds no URL.
    if (filters.isUseCurrentConditionSet()) {
      if (conditionSet != null && conditionSet.useDITAVAL()) {
        location = conditionSet.getDITAVALFile();
      }
    } else {
      location = filters.getDitavalURL();
    }
    URL url = null;
    // A blank or whitespace-only location counts as absent and yields a Resolution with a null
    // URL.
    if (location != null && !location.trim().isEmpty()) {
      String expanded = EditorVariables.expandEditorVariables(location.trim(), documentURL);
      try {
        // With a base, a relative location such as "filters/print.ditaval" against
        // "file:/docs/map.ditamap" gives "file:/docs/filters/print.ditaval". An absolute URL in
        // expanded replaces the base.
        url = documentURL != null ? new URL(new URL(documentURL), expanded) : new URL(expanded);
      } catch (MalformedURLException e) {
        // When the expanded text is not a URL, it is taken as a file path. If that fails too, only
        // a warning is logged and the URL stays null.
        try {
          url = URLUtil.correct(new File(expanded));
        } catch (MalformedURLException e1) {
          logger.warn("Cannot resolve the DITAVAL file " + expanded, e1);
        }
      }
    }
    return new Resolution(url);
  }
}
