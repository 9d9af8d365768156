/*
 * Turns File objects and URLs into SearchSource objects for the search. fromURL sends local file
 * URLs to FileResource and everything else to the private UrlResource, which knows only its URL.
 * fromURLs wraps an iterator of URLs and builds each source only when next is called, so nothing
 * is resolved ahead of the iteration.
 */
package ro.dalvetec.find;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Makes search sources from files and URLs.
 */
public class SearchSources {

  /**
   * A resource known only by its URL (a remote file).
   */
  private static class UrlResource extends SearchResource {
    /** The URL. */
    private final URL url;

    /**
     * @param url The URL.
     */
    UrlResource(URL url) {
      // No check is done here; a null URL fails later, in the methods that read it.
      this.url = url;
    }

    @Override
    protected SearchSource fromURL(URL url) {
      return new UrlResource(url);
    }

    @Override
    public String getName() {
      return URLUtil.extractFileName(url);
    }

    @Override
    public URL toURL() {
      return url;
    }

    @Override
    public boolean isHidden() {
      return false;
    }

    @Override
    public boolean isDirectory() {
      // Only a path ending in a slash counts as a folder; isFile is its negation.
      return url.getPath().endsWith("/");
    }

    @Override
    public boolean isArchive() {
      return false;
    }

    @Override
    public boolean isArchiveEntry2() {
      // True only for URLs whose protocol is exactly "zip".
      return "zip".equals(url.getProtocol());
    }

    @Override
    public boolean isFile() {
      return !isDirectory();
    }

    @Override
    public boolean exists() {
      // Always true; the URL is not contacted to check it.
      return true;
    }

    @Override
    public boolean canWrite() {
      // Always false, regardless of protocol.
      return false;
    }

    @Override
    public long getLength() {
      // Always -1; the length is not fetched.
      return -1;
    }

    @Override
    public SearchSource[] listItems(ResourceFilter filter) {
      // Returns null rather than an empty array, so callers listing items must check for null; the
      // filter is ignored.
      return null;
    }
  }

  /**
   * Private constructor.
   */
  private SearchSources() {
  }

  /**
   * @param files Files.
   *
   * @return Their search sources.
   */
  public static SearchSource[] fromFiles(File[] files) {
    SearchSource[] sources = new SearchSource[files.length];
    for (int i = 0; i < files.length; i++) {
      // One FileResource per file, in the same order; a null array throws NullPointerException.
      sources[i] = new FileResource(files[i]);
    }
    return sources;
  }

  /**
   * @param url A URL.
   *
   * @return Its search source: a file resource for a local file, a URL resource otherwise.
   */
  public static SearchSource fromURL(URL url) {
    // Only the "file" protocol is mapped to a File. If the conversion yields null, the URL falls
    // back to a UrlResource.
    File file = "file".equals(url.getProtocol()) ? URLUtil.getAbsoluteFileFromFileUrl(url) : null;
    return file != null ? new FileResource(file) : new UrlResource(url);
  }

  /**
   * @param urls URLs.
   *
   * @return Their search sources, made as they are iterated.
   */
  public static Iterator<SearchSource> fromURLs(final Iterator<URL> urls) {
    // Each source is built lazily on next; remove is not overridden, so the Iterator default
    // throws UnsupportedOperationException.
    return new Iterator<SearchSource>() {
      @Override
      public boolean hasNext() {
        return urls.hasNext();
      }

      @Override
      public SearchSource next() {
        // When urls is exhausted, its next throws and that exception passes through unchanged.
        return fromURL(urls.next());
      }
    };
  }
}
