/*
 * Serves display strings; getString and getAuthResourceString both return the given string
 * unchanged, with no resource bundle lookup.
 */
package ro.dalvetec.original.jre.security.util;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ResourcesMgr {
  private static final Map<String, ResourceBundle> bundles = new ConcurrentHashMap<>();

  public static String getString(String s) {
    // TODO localize
    return s;
  }

  public static String getAuthResourceString(String s) {
    // TODO localize
    return s;
  }
}
