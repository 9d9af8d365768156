/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: creates the CSS context and the CSS rules of a document; without the engine nothing is parsed.
 */
package ro.dalvetec.ecss.css;

import org.w3c.css.sac.ErrorHandler;

import ro.dalvetec.ecss.ResourceResolver;
import ro.dalvetec.ecss.component.CSSInputSource;
import ro.dalvetec.ecss.layout.RenderingOptions;
import ro.dalvetec.ecss.layout.ViewContext;
import ro.dalvetec.exml.editor.host.info.HostInfo;

/**
 * Creates CSS contexts and rules.
 */
public class StyleSheetFactory {

  /**
   * Utility class.
   */
  private StyleSheetFactory() {
  }

  /**
   * @param sources The CSS sources.
   * @param resolver Resolves the resources the CSS names.
   * @param alternate <code>true</code> for alternate style sheets.
   * @return The CSS context.
   */
  public static CSSContext createContext(CSSInputSource[] sources, ResourceResolver resolver, boolean alternate) {
    return new CSSContext();
  }

  /**
   * @return The CSS rules of a document.
   */
  public static CSSDatabase createDatabase(ErrorHandler errorHandler, HostInfo host, Object extraCss, Object filter,
      ViewContext viewContext, MediaSettings media, StyleCache cache, RenderingOptions options, boolean forPreview,
      CSSContext context, String location) {
    return new CSSDatabase(context, location);
  }
}
