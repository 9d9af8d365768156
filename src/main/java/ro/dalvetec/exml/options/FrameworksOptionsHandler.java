/*
 * Keeps the framework configuration URLs that failed to load, without nulls or duplicates. Every
 * method locks on the instance, and the getter hands out a copy, so a caller iterating the list
 * never meets a concurrent add or remove.
 */
package ro.dalvetec.exml.options;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Keeps the framework configurations that could not be loaded, so they can be listed to the user
 * and dropped once dealt with.
 */
public class FrameworksOptionsHandler {

  private final List<URL> errorFrameworks = new ArrayList<>();

  /**
   * @param frameworkURL A framework configuration that could not be loaded.
   */
  public synchronized void addErrorFramework(URL frameworkURL) {
    // Null URLs and URLs already held are ignored, so each one is listed once.
    if (frameworkURL != null && !errorFrameworks.contains(frameworkURL)) {
      errorFrameworks.add(frameworkURL);
    }
  }

  /**
   * @return The framework configurations that could not be loaded.
   */
  public synchronized List<URL> getErrorFrameworkURLs() {
    // A fresh list each call; changing it leaves the held URLs untouched.
    return new ArrayList<>(errorFrameworks);
  }

  /**
   * Drops a framework configuration from the ones that could not be loaded.
   *
   * @param frameworkFile The configuration file.
   */
  public synchronized void removeErrorFramework(File frameworkFile) {
    try {
      URL url = URLUtil.correct(frameworkFile);
      // A held URL is dropped when it names the same file as the corrected URL or has the same
      // editor location key, both keys taken with the true flag.
      errorFrameworks.removeIf(u -> u.sameFile(url) || URLUtil.getEditorLocationKey(u, true)
          .equals(URLUtil.getEditorLocationKey(url, true)));
    } catch (MalformedURLException e) {
      // Not a file that could have been loaded.
    }
  }
}
