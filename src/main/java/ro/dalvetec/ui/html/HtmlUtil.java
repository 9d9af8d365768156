/*
 * Converts between plain text, full HTML documents and the bare HTML that Swing tooltips take, and
 * loads HTML resources. isHtml decides whether a text is already HTML, which lets toHtml pass such
 * text through unchanged. convertHtml strips document wrappers. findHtmlResource resolves and
 * reads a resource as UTF-8 and returns null instead of throwing.
 */
package ro.dalvetec.ui.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the HTML texts shown by Swing components.
 */
public class HtmlUtil {

  /** Logger for logging. */
  private static final Logger logger = LoggerFactory.getLogger(HtmlUtil.class);

  /** Matches a text that starts with an HTML root or body element. */
  private static final Pattern HTML_START = Pattern.compile("^\\s*(<!DOCTYPE\\s+html[^>]*>\\s*)?<(html|body)[\\s>]",
      Pattern.CASE_INSENSITIVE);

  /** Matches the html, head and body tags and the head content. */
  private static final Pattern WRAPPER_TAGS = Pattern.compile(
      "(?is)<!DOCTYPE[^>]*>|<head>.*?</head>|</?(html|body)[^>]*>");

  /**
   * Private constructor.
   */
  private HtmlUtil() {
    // Static access only.
  }

  /**
   * @param text A text.
   * @return <code>true</code> if the text is an HTML document: it starts with an
   *         <code>&lt;html&gt;</code> or <code>&lt;body&gt;</code> element.
   */
  public static boolean isHtml(String text) {
    // Only the start counts: white space, an optional doctype, then <html or <body followed by
    // white space or >, in any case. Example: "  <BODY class=x>" is HTML; "<htmlx>" and "text
    // <html>" are not.
    return text != null && HTML_START.matcher(text).find();
  }

  /**
   * Makes a plain text displayable as HTML: the markup characters are escaped, line breaks
   * become <code>&lt;br&gt;</code> and the whole is wrapped in <code>&lt;html&gt;</code>. An HTML
   * text is returned as it is.
   *
   * @param text The text, may be <code>null</code>.
   * @return The HTML text, or <code>null</code>.
   */
  public static String toHtml(String text) {
    if (text == null || isHtml(text)) {
      return text;
    }
    StringBuilder sb = new StringBuilder("<html>");
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\n':
          sb.append("<br>");
          break;
        // A carriage return is dropped so that a Windows line end gives a single <br>. Example:
        // "a<b\r\nc" becomes "<html>a&lt;b<br>c</html>".
        case '\r':
          break;
        default:
          sb.append(c);
      }
    }
    return sb.append("</html>").toString();
  }

  /**
   * Prepares an HTML document for a Swing tooltip: the doctype, the head and the body element
   * are dropped and the content is wrapped in a single <code>&lt;html&gt;</code> element.
   *
   * @param html The HTML document.
   * @return The HTML for a tooltip.
   */
  public static String convertHtml(String html) {
    if (html == null) {
      return null;
    }
    // With (?is) the match ignores case and a head may span lines; only a bare <head> tag matches
    // the head part. Example: "<html><head><title>x</title></head><body>Hi</body></html>" becomes
    // "<html>Hi</html>".
    return "<html>" + WRAPPER_TAGS.matcher(html).replaceAll("").trim() + "</html>";
  }

  /**
   * Reads an HTML resource named relative to a location.
   *
   * @param base The location: a folder (the name is resolved inside it) or a file (the name is
   *          resolved next to it).
   * @param name The relative name of the resource.
   * @param reportErrors <code>true</code> to log a resource that cannot be read as an error.
   * @return The content of the resource, or <code>null</code> if it cannot be read.
   */
  public static String findHtmlResource(URL base, String name, boolean reportErrors) {
    if (base == null || name == null) {
      return null;
    }
    try {
      String spec = base.toString();
      // A file URL naming a folder without a trailing slash gets one, because relative resolution
      // replaces the last path segment. "file:/docs" with "a.html" gives "file:/a.html", while
      // "file:/docs/" gives "file:/docs/a.html".
      if ("file".equals(base.getProtocol()) && !spec.endsWith("/")
          && new java.io.File(base.getPath()).isDirectory()) {
        base = new URL(spec + "/");
      }
      URL resource = new URL(base, name);
      try (InputStream is = resource.openStream()) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = is.read(buf)) != -1) {
          bos.write(buf, 0, read);
        }
        // The whole stream is buffered and decoded as UTF-8, whatever encoding the page declares.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
      }
    } catch (MalformedURLException e) {
      if (reportErrors) {
        logger.error(e.getMessage(), e);
      }
    } catch (IOException e) {
      // Without reportErrors an unreadable resource shows only at debug level and a malformed URL
      // is not logged; either way the result is null.
      if (reportErrors) {
        logger.error(e.getMessage(), e);
      } else if (logger.isDebugEnabled()) {
        logger.debug(e.getMessage(), e);
      }
    }
    return null;
  }
}
