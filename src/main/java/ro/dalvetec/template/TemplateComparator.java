/*
 * Sorts editor templates by name through one shared, stateless comparator, and holds static
 * helpers for template files: a file's base name, whether a location lies inside a jar, and how an
 * icon path from template properties becomes a path to load. Nothing is stored between calls, so
 * the helpers can be called in any order.
 */
package ro.dalvetec.template;

import java.io.File;
import java.util.Comparator;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Orders templates by name, ignoring case, and gives the helpers the template scanners share.
 */
public class TemplateComparator implements Comparator<EditorTemplate> {

  /**
   * The comparator.
   */
  public static final TemplateComparator INSTANCE = new TemplateComparator();

  /**
   * The comparator.
   */
  public static final TemplateComparator COMPARATOR = INSTANCE;

  /**
   * Private constructor.
   */
  private TemplateComparator() {
  }

  @Override
  public int compare(EditorTemplate t1, EditorTemplate t2) {
    // A null name is compared as the text "null".
    String n1 = String.valueOf(t1.getName());
    String n2 = String.valueOf(t2.getName());
    int result = n1.compareToIgnoreCase(n2);
    // A case-blind tie falls back to the exact order, so "ABC" sorts before "abc" because 'A' (65)
    // is below 'a' (97), and only truly equal names give 0.
    return result != 0 ? result : n1.compareTo(n2);
  }

  /**
   * @param file A template file.
   * @return Its name without the last extension.
   */
  public static String getBaseName(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // dot > 0 keeps names that only start with a dot whole: "a.b.xml" gives "a.b", ".project" and
    // "readme" stay as they are.
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * @param location A template location.
   * @return <code>true</code> if the template is an entry of a jar.
   */
  public static boolean isInJar(File location) {
    // The test ignores case, so "lib/T.JAR!/t.xml" counts as inside a jar, and a null location
    // never does.
    return location != null && location.getPath().toLowerCase().contains(".jar!");
  }

  /**
   * Resolves the icon path given in the properties of a template.
   *
   * @param iconPath The icon path, relative to the template or absolute.
   * @param isInJar  <code>true</code> if the template is an entry of a jar: the path is then a
   *                 resource path.
   * @param small    <code>true</code> for the small icon.
   * @return The path to load the icon from, <code>null</code> when there is none.
   */
  public static String resolveIconPath(String iconPath, boolean isInJar, boolean small) {
    if (iconPath == null || iconPath.trim().isEmpty()) {
      return null;
    }
    String path = iconPath.trim().replace('\\', '/');
    // Backslashes are turned into slashes first, so inside a jar "icons\a.png" becomes
    // "/icons/a.png", while outside a jar it stays the relative "icons/a.png".
    if (isInJar && !path.startsWith("/")) {
      path = "/" + path;
    }
    return path;
  }
}
