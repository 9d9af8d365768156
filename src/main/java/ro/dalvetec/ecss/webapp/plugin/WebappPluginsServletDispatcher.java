package ro.dalvetec.ecss.webapp.plugin;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.WebappServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy.HttpServletRequestJakartaToOxyAdapter;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta.WebappServletPluginExtensionJavaxToJakartaAdapter;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.oxytojakarta.ServletPluginExtensionOxyToJakartaAdapter;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Servlet which handles plugin servlet calls.
 * 
 *         Its role is to find the correct plugin downstream servlet based on the
 *         path; The path as it is received will be adjusted to 1 path level, for
 *         example a path like: /my/path will be adjusted to /my and this will
 *         be used as a call to the "my" servlet.
 */
@SkipObfuscate
@SuppressWarnings("serial")
public class WebappPluginsServletDispatcher extends HttpServlet {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(WebappPluginsServletDispatcher.class.getName());
  
  
  /**
   * Maps path to servlet ({@link InternalServletPluginExtension}).
   */
  private Map<String, InternalServletPluginExtension> webappPluginServlets;

  /**
   * Sets the editor library directory system property from the real path of the web application.
   * 
   * @param context the context where the servlet runs.
   */
  public static void init(ServletContext context) {
    // getRealPath returns null when the application cannot be mapped to a directory on disk. The
    // property is then left unset.
    String pluggedInEditorDir = context.getRealPath("/");
    if(pluggedInEditorDir != null) {
      System.setProperty("com.valtevik.editor.lib.dir", new File(pluggedInEditorDir, "WEB-INF/lib/").getAbsolutePath());
    }
  }

  public static HttpServletRequest convertHttpServletRequestJakartaToOxy(jakarta.servlet.http.HttpServletRequest req) {
    return new HttpServletRequestJakartaToOxyAdapter(req);
  }


  @Override
  public void init() throws ServletException {

    List<PluginDescriptor> pluginDescriptors = PluginManager.getInstance().getPluginDescriptors();

    webappPluginServlets = new HashMap<String, InternalServletPluginExtension>();
    for (PluginDescriptor currentPluginDescriptor : pluginDescriptors) {
      // Plugins disabled from file are neither registered nor initialised.
      if (currentPluginDescriptor.isDisabledFromFile()) {
        continue;
      }

      List<PluginExtensionDescription> webAppPluginServlets = currentPluginDescriptor.getExtensions("WebappServlet");

      for (PluginExtensionDescription currentDescription : webAppPluginServlets) {
        
        // A WebappServletPluginExtension gets the javax adapter. Any other extension is cast to
        // ServletPluginExtension, and a type that is neither throws ClassCastException out of
        // init.
        InternalServletPluginExtension servletPluginExtension =
            toInternalJakartaExtension(currentDescription.extensionInstance);
        
        String path = servletPluginExtension.getPath();
        // Only the first segment of the declared path is kept: "/my/path" becomes "my". A null or
        // empty result means the extension is not registered or initialised.
        path = adjustPath(path);

        if (path != null && !path.isEmpty()) {
          InternalServletPluginExtension servlet = webappPluginServlets.get(path);
          // With duplicate paths, the last registered servlet wins.
          if (servlet != null) {
            logger.warn("More than one plugin servlet are mapped to the path : '{}' \n   Overriding the first one.",
                path);
          }
          
          logger.debug("registering webapp plugin servlet with path :{}", path);
          webappPluginServlets.put(path, servletPluginExtension);
          
          // A ServletException fails the dispatcher's own init. Any other throwable is printed,
          // and the extension stays registered.
          try {
            servletPluginExtension.init(getServletConfig());
          } catch(ServletException servletException) {
            throw servletException;
          } catch (Throwable servletPluginException) {
            System.out.println("Ignored Servlet plugin exception : :" + servletPluginException.getMessage());
            servletPluginException.printStackTrace();
          }
        }
      }
    }

    logger.debug("Registered {} webapp plugin servlets.", webappPluginServlets::size);
  }

  private static InternalServletPluginExtension toInternalJakartaExtension(PluginExtension extension) {
    
    if (extension instanceof InternalServletPluginExtension) {
      return (InternalServletPluginExtension) extension;
    }
    if (extension instanceof WebappServletPluginExtension) {
      return new WebappServletPluginExtensionJavaxToJakartaAdapter(
          (WebappServletPluginExtension)extension);
    }
    else {
      return new ServletPluginExtensionOxyToJakartaAdapter(
          (ServletPluginExtension)extension);
    }
  }


  @Override
  protected void service(jakarta.servlet.http.HttpServletRequest req, jakarta.servlet.http.HttpServletResponse resp)
      throws ServletException, IOException {

    String pathInfo = req.getPathInfo();
    String adjustedPath = adjustPath(pathInfo);

    InternalServletPluginExtension servlet = webappPluginServlets.get(adjustedPath);

    if (servlet != null) {
      if (servlet.requiresAuthorization()) {
        // getSession creates a session if none exists. Only a stored Boolean.TRUE counts as
        // unlocked.
        Boolean isUserUnlocked = (Boolean) req.getSession().getAttribute("com.valtevik.webapp.isAdmin");
        // The disabled check runs before the session check, so a disabled admin page answers 404
        // even to unlocked users.
        if(!isAdminPageEnabled()) {
          // Admin page disabled - servlets related shouldn't be accessible
          resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        
        if (!Boolean.TRUE.equals(isUserUnlocked)) {
          resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
          return;
        }
        
        // Responses from authorized servlets must not be cached by browsers or proxies.
        resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        resp.setHeader("Pragma", "no-cache");
        resp.setDateHeader("Expires", 0);
      }
      
      // The check applies only to servlets that request CSRF protection. Only the presence of the
      // header is tested, not its value.
      String requestMethod = req.getMethod();
      // Requests other than GET and PROPFIND must carry the X-Requested-With header.
      if (servlet.requiresCsrfProtection() && req.getHeader("X-Requested-With") == null && !"GET".equals(requestMethod)
          && !"PROPFIND".equals(requestMethod)) {
        String path = req.getServletPath() + (req.getPathInfo() != null ? req.getPathInfo() : "");
        logger.error(requestMethod + " request denied by CSRF security to " + path
            + ". For more information, see: https://docs.example/ug-waCustom/topics/wa-csrf.html");
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }
      servlet.service(req, resp);
    } else {
      //Servlet not found by path => Not Found error (404)
      resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
      // An empty path answers 404 without logging.
      if (adjustedPath != null && !adjustedPath.isEmpty()) {
        logger.warn("No plugin defined for path : '{}', taken from request path: '{}'", adjustedPath, pathInfo);
      }
    }
  }

  /**
   * @return <code>true</code> if the admin page is enabled and false otherwise.
   */
  private static boolean isAdminPageEnabled() {
    boolean isAdminPageDisabled = 
        Options.getInstance().getBooleanProperty(WebappOptionTags.ADMIN_PAGE_IS_DISABLED);
    
    // The environment variable has the same name as the option. A value of "true", in any case,
    // disables the page just as the option does.
    boolean isAdminPageComponent =
        Boolean.parseBoolean(System.getenv(WebappOptionTags.ADMIN_PAGE_IS_DISABLED));
    
    return !isAdminPageDisabled && !isAdminPageComponent;
  }

  /**
   * We accept the convention that the servlet canonical path is the first part
   * of the full request path.
   * 
   * Strips the initial slash character, if any.
   */
  private static String adjustPath(String pathInfo) {
    String result = pathInfo;
    if (result != null && !result.isEmpty()) {
      if (result.charAt(0) == '/') {
        result = result.substring(1);
      }
      // "/my/path" gives "my". This must match the keys produced at registration.
      result = result.split("/")[0].trim();
    }

    return result;
  }
}
