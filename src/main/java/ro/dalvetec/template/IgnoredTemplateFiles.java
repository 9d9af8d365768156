/*
 * Decides by name alone whether a file found while scanning template folders should be skipped.
 * The name is checked in turn against three rules, and the first one that matches stops the check.
 */
package ro.dalvetec.template;

import ro.dalvetec.basic.io.ExceptCVSAndSVNFileFilter;

/**
 * Tells which files met while scanning the template folders are not templates.
 */
public class IgnoredTemplateFiles {

  private IgnoredTemplateFiles() {
  }

  /**
   * @param fileName The name of a file in a template folder.
   * @return <code>true</code> if the file is not a template: a hidden file (name starting with
   * '.'), a CVS or Subversion file, or a template icon or properties file.
   */
  public static boolean isIgnoredFileName(String fileName) {
    // The name must not be null, because startsWith would throw on it; the dot check runs first,
    // so hidden files never reach the other two filters.
    return fileName.startsWith(".")
        || ExceptCVSAndSVNFileFilter.isVersionControlFile(fileName)
        || TemplateFileUtil.isImageOrPropertiesFile(fileName);
  }
}
