package ro.dalvetec.ecss.webapp.plugin;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Servlet which handles static resources urls for the plugins.
 * 
 *         Its role is to fetch the correct file form a plugin specified
 *         resource folder. So it will map the path: plugin:resoourcePath to the
 *         correct file.
 */
@SkipObfuscate
@SuppressWarnings("serial")
public class WebappPluginStaticResources extends HttpServlet {

  /**
   * Bad Request output.
   */
  private static final int BAD_REQUEST_400 = 400;
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(WebappPluginStaticResources.class.getName());
  
  /**
   * Maps path to the folder where the plugin resources are located.
   */
  private Map<String, File> staticResourcesFolders;

  /**
   * Stores the Content-Security-Policy attribute to be used in the header
   */

  private HashMap<String, String> resourcesContentSecurityPolicies;

  @Override
  public void init() throws ServletException {
    super.init();
    // Create a map for fast resource retrieval from big URLs.
    staticResourcesFolders = new HashMap<String, File>();
    resourcesContentSecurityPolicies = new HashMap<String, String>();
    for (PluginDescriptor currentPluginDescriptor : PluginManager.getInstance().getPluginDescriptors()) {
      File baseDir = currentPluginDescriptor.getBaseDir();

      List<PluginExtensionDescription> webAppStaticResources = currentPluginDescriptor
          .getExtensions("WebappStaticResourcesFolder");

      for (PluginExtensionDescription currentWebappPluginExtension : webAppStaticResources) {
        
        // The key is the declared path with one slash stripped from each end, e.g. "/my-plugin/"
        // gives "my-plugin". doGet looks folders up by the first request segment only, so a
        // declared path like "a/b" never matches.
        String pathToPluginServlet = trimSlasheshFromPath(currentWebappPluginExtension.path);
        File staticResourcesFolder = new File(baseDir, trimSlasheshFromPath(currentWebappPluginExtension.location));
        // A later extension declaring the same path replaces both the folder and the policy of an
        // earlier one.
        staticResourcesFolders.put(pathToPluginServlet, staticResourcesFolder);

        // The policy may be null. In that case only the default policy from setContentHeaders is
        // sent.
        resourcesContentSecurityPolicies.put(pathToPluginServlet, currentWebappPluginExtension.contentSecurityPolicy);
      }
    }

    logger.debug("Registered {} static resource folders providing plugins.", staticResourcesFolders::size);
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    String pathInfo = req.getPathInfo();
    // For "/my-plugin/css/a.css", the key is "my-plugin" and the resource path is "css/a.css".
    String adjustedPath = adjustPath(pathInfo);
    File staticResourcesFolder = staticResourcesFolders.get(adjustedPath);

    String resurcePath = getResourcePath(pathInfo);

    if (staticResourcesFolder != null) {
      if (resurcePath != null && !resurcePath.trim().isEmpty()) {
        File resourceFile = new File(staticResourcesFolder, resurcePath);
        // Comparing canonical paths with a trailing separator rejects "../" escapes and sibling
        // folders sharing a name prefix, such as "res2" next to "res". The folder itself also
        // fails this test.
        if (resourceFile.getCanonicalPath().startsWith(staticResourcesFolder.getCanonicalPath() + File.separator)) {

          // Headers are set before any bytes are copied, because they cannot change once the
          // response is committed.
          setContentHeaders(resp, resourceFile);
          
          String csp = resourcesContentSecurityPolicies.get(adjustedPath);
          if (csp != null) {
            // setHeader replaces the default policy added by setContentHeaders, instead of adding
            // a second value.
            resp.setHeader("Content-Security-Policy", csp);
          }
          
          FileInputStream fileInputStream = null;
          try {
            fileInputStream = new FileInputStream(resourceFile);
            IOUtils.copy(fileInputStream, resp.getOutputStream());
          } catch (FileNotFoundException e) {
            logger.warn(e, e);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
          } catch (IOException e) {
            logger.warn(e, e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          } finally {
            if (fileInputStream != null) {
              fileInputStream.close();
            }
          }
        } else {
          logger.error("Trying to access resource outside the resource folder.");
          resp.sendError(BAD_REQUEST_400);
        }
      } else {
        logger.warn("no resource path has been specified for the plugin {}", adjustedPath);
        resp.sendError(BAD_REQUEST_400);
      }
    } else {
      // For an unknown plugin, only the status is set and no error page is sent.
      resp.setStatus(BAD_REQUEST_400);
      logger.warn("No plugin defined for path :{}", adjustedPath);
    }
  }

  /**
   * Set the needed content types for the response.
   * 
   * @param response The response.
   * @param file The file.
   */
  private static void setContentHeaders(HttpServletResponse response, File file) {
    // Matching is case-sensitive, so "A.PNG" gets no Content-Type. Any extension not listed also
    // gets none.
    if (file.getName().endsWith(".css")) {
      response.addHeader("Content-Type", "text/css");
    } else if (file.getName().endsWith(".js")) {
      response.addHeader("Content-Type", "application/javascript");
    } else if (file.getName().endsWith(".svg")) {
      response.addHeader("Content-Type", "image/svg+xml");
    } else if (file.getName().endsWith(".png")) {
      response.addHeader("Content-Type", "image/png");
    } else if (file.getName().endsWith(".jpe") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg")) {
      response.addHeader("Content-Type", "image/jpeg");
    } else if (file.getName().endsWith(".gif")) {
      response.addHeader("Content-Type", "image/gif");
    } else if (file.getName().endsWith(".tif")) {
      response.addHeader("Content-Type", "image/tiff");
    } else if (file.getName().endsWith(".bmp")) {
      response.addHeader("Content-Type", "image/bmp");
    } else if (file.getName().endsWith(".html")) {
      response.addHeader("Content-Type", "text/html");
    }

    // Default policy for the resource; a plugin specific policy may replace it.
    response.addHeader("Content-Security-Policy", "default-src 'self';");
  }

  /**
   * Trims / chars from the start and end of a string.
   * 
   * @param input
   * @return the trimmed result.
   */
  private static String trimSlasheshFromPath(String input) {
    String result = input;
    // Only one slash is removed from each end: "//a//" becomes "/a/". Empty input is returned
    // unchanged, and null input throws.
    if (!input.isEmpty() && input.charAt(0) == '/') {
      result = result.substring(1);
    }
    if (result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  /**
   * Strips the initial slash character, if any, and keeps only the first path segment.
   */
  private static String adjustPath(String pathInfo) {
    String result = pathInfo;
    if (result != null && !result.isEmpty()) {
      if (result.charAt(0) == '/') {
        result = result.substring(1);
      }
      // "/my/path/x" gives "my", and "/" gives "".
      result = result.split("/")[0].trim();
    }

    return result;
  }

  /**
   * Strips the initial slash character, if any, and returns what follows the first path segment.
   */
  private static String getResourcePath(String pathInfo) {
    String result = null;
    if (pathInfo != null && !pathInfo.isEmpty()) {
      if (pathInfo.charAt(0) == '/') {
        pathInfo = pathInfo.substring(1);
      }

      // With no slash after the first segment, the result is null and doGet answers 400.
      int indexOf = pathInfo.indexOf('/');
      if (indexOf != -1) {
        result = pathInfo.substring(indexOf + 1);
      }
    }

    return result;
  }
}
