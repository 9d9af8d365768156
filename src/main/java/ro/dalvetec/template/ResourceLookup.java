/*
 * Resolves a named value lazily by asking HtmlUtil.findHtmlResource at each URL in turn and
 * keeping the first non-null answer. The File constructor queues the file's parent folder, then
 * the file itself only if it is a directory; the URL constructor queues just the given URL.
 */
package ro.dalvetec.template;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ui.html.HtmlUtil;

/**
 * Lazily resolves a named value by looking it up in a list of locations.
 */
final class ResourceLookup implements LongDescriptionProvider {
  
  private final String name;
  private final List<URL> urls;
  private String value = null;
  
  ResourceLookup(String name, File propertyFile) {
    this.name = name;
    this.urls = new ArrayList<>();
    if (propertyFile != null) {
      addIfNotNull(urls, toUrl(propertyFile.getParentFile()));
      if (propertyFile.isDirectory()) {
        addIfNotNull(urls, toUrl(propertyFile));
      }
    }
  }

  ResourceLookup(String name, URL propertiesFileUrl) {
    this.name = name;
    this.urls = new ArrayList<>();
    addIfNotNull(urls, propertiesFileUrl);
  }

  /**
   * Iterates over the urls until a value is found.
   * @return The resolved value, or null.
   */
  @Override
  public String resolve() {
    // The loop ends as soon as value is set, and a stored value makes later calls skip the search;
    // a null result is not stored, so each call after a miss searches all URLs again.
    for (int i = 0; value == null && i < urls.size(); i++) {
      value = HtmlUtil.findHtmlResource(urls.get(i), name, false);
    }
    return value;
  }

  private static void addIfNotNull(List<URL> list, URL url) {
    if (url != null) {
      list.add(url);
    }
  }

  private static URL toUrl(File propertyFile) {
    if (propertyFile == null) {
      return null;
    }
    try {
      return URLUtil.correct(propertyFile);
    } catch (MalformedURLException e) {
      TemplateUtil.LOG.error(e, e);
      return null;
    }
  }

}
