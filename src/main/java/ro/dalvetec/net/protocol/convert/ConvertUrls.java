package ro.dalvetec.net.protocol.convert;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.TransformerException;

/**
 * The <code>convert:/</code> URLs: a resource shown converted by a chain of processors,
 * written <code>convert:/PROCESSORS!/URL</code>, the URL of the resource after the last
 * <code>!/</code>.
 */
public final class ConvertUrls {

  /**
   * The start of the convert URLs.
   */
  public static final String PREFIX = "convert:/";

  /**
   * Between the processors and the URL of the resource.
   */
  private static final String SEPARATOR = "!/";

  private ConvertUrls() {
  }

  /**
   * @param url A URL.
   *
   * @return The URL of the converted resource and the processors, in this order, or
   * <code>null</code> if the URL is not a convert URL.
   */
  public static String[] getConvertedParts(URL url) {
    String text = url != null ? url.toString() : null;
    if (text == null || !text.startsWith(PREFIX)) {
      return null;
    }
    int separator = text.lastIndexOf(SEPARATOR);
    if (separator == -1) {
      return null;
    }
    return new String[] {text.substring(separator + SEPARATOR.length()),
        text.substring(PREFIX.length(), separator)};
  }

  /**
   * @param part The resource part of a convert URL, itself maybe a convert URL.
   *
   * @return The URL of the resource the conversions start from.
   *
   * @throws MalformedURLException If the part is not a URL.
   * @throws TransformerException If a nested convert URL has no resource part.
   */
  public static URL toFileUrl(String part) throws MalformedURLException, TransformerException {
    URL url = new URL(part);
    if (part.startsWith(PREFIX)) {
      String[] nested = getConvertedParts(url);
      if (nested == null) {
        throw new TransformerException("No resource in the convert URL: " + part);
      }
      url = toFileUrl(nested[0]);
    }
    return url;
  }
}
