/*
 * Accepts folders and files whose lower-cased name ends with "." plus a lower-cased extension. One
 * accept method serves both the Swing file chooser and java.io.File listing. The shown description
 * joins the given text with the "*.ext" patterns.
 */
package ro.dalvetec.util;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts the folders and the files with some extensions (compared
 * ignoring case). The description shown lists the extensions.
 */
public class SimpleFileFilter extends FileFilter implements java.io.FileFilter {

  /**
   * The extensions, without the dot.
   */
  private final String[] extensions;

  /**
   * The description, without the extensions.
   */
  private final String description;

  /**
   * Constructor.
   *
   * @param extension   An extension, without the dot.
   * @param description The description.
   */
  public SimpleFileFilter(String extension, String description) {
    this(new String[] {extension}, description);
  }

  /**
   * Constructor.
   *
   * @param extensions  The extensions, without the dot.
   * @param description The description.
   */
  public SimpleFileFilter(String[] extensions, String description) {
    // The array is copied, so later changes to the caller's array do not alter the filter; null
    // gives no extensions, which accepts only folders.
    this.extensions = extensions != null ? extensions.clone() : new String[0];
    this.description = description;
  }

  @Override
  public boolean accept(File file) {
    // Folders always pass, so the chooser can navigate into them.
    if (file.isDirectory()) {
      return true;
    }
    String name = file.getName().toLowerCase();
    for (String ext : extensions) {
      // The dot is part of the match: "notes.XML" matches "xml" but "myxml" does not; an extension
      // "tar.gz" matches "a.TAR.GZ".
      if (name.endsWith("." + ext.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The extensions, without the dot.
   */
  public String[] getExtensions() {
    // Returns a copy, so callers cannot change the filter through it.
    return extensions.clone();
  }

  /**
   * @return The description followed by the extension patterns, like "XML files (*.xml)".
   */
  @Override
  public String getDescription() {
    StringBuilder patterns = new StringBuilder();
    for (String ext : extensions) {
      if (patterns.length() > 0) {
        patterns.append(' ');
      }
      patterns.append("*.").append(ext);
    }
    String d = description != null ? description.trim() : "";
    // "XML files" with {"xml", "xsd"} gives "XML files (*.xml *.xsd)"; a null or blank description
    // gives just "*.xml *.xsd".
    return d.isEmpty() ? patterns.toString() : d + " (" + patterns + ")";
  }

  @Override
  public String toString() {
    return getDescription() + Arrays.toString(extensions);
  }
}
