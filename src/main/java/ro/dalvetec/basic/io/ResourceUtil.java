/*
 * Verifies that the target of a URL exists, choosing the check by the URL's kind. A local file is
 * tested on disk, an HTTP connection by the status of a HEAD request, and any other protocol by
 * opening and closing its input stream. Each failure surfaces as an IOException.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Checks on resources named by URL.
 */
public class ResourceUtil {
  /**
   * Private constructor.
   */
  private ResourceUtil() {
  }

  /**
   * Checks that a resource exists.
   *
   * @param url          The resource URL.
   * @param acceptFolder <code>true</code> if a local folder counts as an existing resource.
   * @throws IOException If the resource does not exist or cannot be reached.
   */
  public static void checkResourceExists(URL url, boolean acceptFolder) throws IOException {
    File file = URLUtil.getAbsoluteFileFromFileUrl(url);
    if (file != null) {
      // A missing file always fails; a folder fails only when acceptFolder is false.
      if (!file.exists() || (!acceptFolder && file.isDirectory())) {
        throw new FileNotFoundException(file.getPath());
      }
      return;
    }
    URLConnection connection = url.openConnection();
    // Caches are disabled so a cached copy cannot answer for a resource that has since gone.
    connection.setUseCaches(false);
    if (connection instanceof HttpURLConnection) {
      HttpURLConnection http = (HttpURLConnection) connection;
      // HEAD asks for the status without transferring the body.
      http.setRequestMethod("HEAD");
      int code = http.getResponseCode();
      http.disconnect();
      // Any status from 400 up counts as missing, for example 404 or 500; lower codes pass.
      if (code >= 400) {
        throw new FileNotFoundException(URLUtil.getDescription(url) + " (HTTP " + code + ")");
      }
      return;
    }
    // Other protocols: opening the stream is the check.
    InputStream in = connection.getInputStream();
    in.close();
  }
}
