/*
 * Stand-in for the DITA key-space engine, which is not rebuilt here: the static access to the
 * key space of the DITA Maps Manager used by the DITA actions. It answers from the key manager of
 * the Maps Manager (ContextKeyManager.getDefault()); without the engine no key scopes are known and
 * no schema is asked for the possible link elements.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.LinkedHashMap;

import ro.dalvetec.basic.util.URLInfo;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Access to the DITA key space.
 */
public final class DITAAccess {

  private static Object customizer;

  private DITAAccess() {
  }

  /**
   * Receives the link a DITA action makes.
   */
  public interface LinkCallback {
    /**
     * @param keyref <code>true</code> when the link is a key reference.
     * @param target The key or the href.
     */
    void handleLink(boolean keyref, String target);
  }

  /**
   * @param customizerObject The customizer of the DITA access, null for none.
   */
  public static void setDitaAccessCustomizer(Object customizerObject) {
    customizer = customizerObject;
  }

  /**
   * @param contextURL A document or map.
   * @return The keys of its key space.
   */
  public static LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
    return ContextKeyManager.getDefault().getKeys(contextURL);
  }

  /**
   * @param contextURL A document or map.
   * @return The key scopes the document is referred in; none without the key-space engine.
   */
  public static String[] getURLKeyScopeContexts(URL contextURL) {
    return new String[0];
  }

  /**
   * @param keyscopeContexts Key scopes.
   * @param keys The keys.
   * @param element The element with the key reference.
   * @param keyref The key reference.
   * @return The key reference qualified with the key scope that defines it, or null.
   */
  public static String rewriteKeyref(String[] keyscopeContexts, LinkedHashMap<String, KeyInfo> keys,
      AuthorElement element, String keyref) {
    if (keyscopeContexts != null && keys != null) {
      for (String scope : keyscopeContexts) {
        String qualified = scope + "." + keyref;
        int slash = qualified.indexOf('/');
        if (keys.containsKey(slash == -1 ? qualified : qualified.substring(0, slash))) {
          return qualified;
        }
      }
    }
    return null;
  }

  /**
   * @param url A reference target.
   * @param keyref The key reference.
   * @param mapURL The map of the reference, may be null.
   * @param originalKeyName The key as written, may be null.
   * @return The target with the key scope context in its query parameters.
   * @throws java.net.MalformedURLException When the target cannot hold the parameters.
   */
  public static URL attachKeyScopeInformation(URL url, String keyref, String mapURL, String originalKeyName)
      throws java.net.MalformedURLException {
    URLInfo info = URLUtil.getURLInfo(url);
    info.addCustomQueryParam("KeyscopeContextKey", URLUtil.encodeURIComponent(keyref));
    if (mapURL != null) {
      info.addCustomQueryParam("KeyscopeContextMapURL", URLUtil.encodeURIComponent(mapURL));
    }
    return info.getURL(true, true, true);
  }

  /**
   * @param documentURL A document.
   * @return The root map of the DITA Maps Manager; none without the key-space engine.
   */
  public static URL getRootMapURL(URL documentURL) {
    return null;
  }

  /**
   * @param controller The document controller.
   * @param offset An offset.
   * @param attribute The reference attribute (href or keyref).
   * @param classToken The class of the wanted element.
   * @return The elements the schema allows at the offset; none without the engine.
   */
  public static CIElement[] getPossibleElements(AuthorDocumentController2 controller, int offset,
      String attribute, String classToken) {
    return new CIElement[0];
  }

  /**
   * @param href A link target.
   * @param formatDefault The format to use for DITA targets.
   * @param generateFormat <code>true</code> to give a format to every target.
   * @return The format attribute of a link to the target: "dita" or "ditamap" for DITA files,
   *         the extension for others, null when none is needed.
   */
  public static String getFormatForLinkCreatedFromGUI(String href, String formatDefault, boolean generateFormat) {
    String ext = DitaFileUtil.extension(href);
    if ("dita".equals(ext) || "xml".equals(ext)) {
      return generateFormat ? formatDefault : null;
    }
    if (DitaFileUtil.isMapFile(href)) {
      return "ditamap";
    }
    return ext.isEmpty() ? (generateFormat ? formatDefault : null) : ext;
  }
}
