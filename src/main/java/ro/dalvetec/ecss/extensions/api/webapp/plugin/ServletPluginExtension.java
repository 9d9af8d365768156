/*
 * Base class for a plugin servlet written against the product's own servlet interfaces. The
 * container calls init(ServletConfig) once, which stores the configuration and then runs the
 * init() hook; after that, each request goes to service, which picks a do method by the HTTP
 * method name. Each do method answers 405 until a subclass overrides it, so a subclass implements
 * getPath and only the methods it serves. getServletConfig returns the stored configuration.
 */
package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletConfig;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * A servlet contributed by a plugin (extension type "WebappServlet"), written against the
 * product's own servlet API. It is reached under the first segment of {@link #getPath()}.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public abstract class ServletPluginExtension implements PluginExtension {
  /**
   * The configuration received at initialization.
   */
  private ServletConfig config;

  /**
   * Keeps the configuration, then calls {@link #init()}.
   * 
   * @param config The servlet configuration.
   * @throws ServletException When the initialization fails.
   */
  public void init(ServletConfig config) throws ServletException {
    // The configuration is stored before the hook runs, so an overriding init() can already call
    // getServletConfig.
    this.config = config;
    // A ServletException from the hook passes straight out to the container.
    init();
  }

  /**
   * Initialization hook, empty by default.
   * 
   * @throws ServletException When the initialization fails.
   */
  public void init() throws ServletException {
    // Nothing to do by default.
  }

  /**
   * @return The configuration received at initialization.
   */
  public ServletConfig getServletConfig() {
    // Null until init(ServletConfig) has run.
    return config;
  }

  /**
   * Calls the do... method that matches the HTTP method; other methods get 405.
   * 
   * @param req The request.
   * @param resp The response.
   * @throws ServletException Processing problem.
   * @throws IOException I/O problem.
   */
  public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // The method name is matched with equals, so the match is case-sensitive: "get" gets 405. A
    // null method also falls through to 405 without an exception, because the literal is the
    // receiver.
    String method = req.getMethod();
    if ("GET".equals(method)) {
      doGet(req, resp);
    } else if ("POST".equals(method)) {
      doPost(req, resp);
    } else if ("PUT".equals(method)) {
      doPut(req, resp);
    } else if ("DELETE".equals(method)) {
      doDelete(req, resp);
    } else {
      // HEAD, OPTIONS, PATCH and any other method end here with 405.
      resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  /**
   * Handles GET; answers 405 unless overridden.
   * 
   * @param req The request.
   * @param resp The response.
   * @throws ServletException Processing problem.
   * @throws IOException I/O problem.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // A subclass that overrides service instead of the do methods never reaches these defaults.
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /**
   * Handles POST; answers 405 unless overridden.
   * 
   * @param req The request.
   * @param resp The response.
   * @throws ServletException Processing problem.
   * @throws IOException I/O problem.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /**
   * Handles PUT; answers 405 unless overridden.
   * 
   * @param req The request.
   * @param resp The response.
   * @throws ServletException Processing problem.
   * @throws IOException I/O problem.
   */
  public void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /**
   * Handles DELETE; answers 405 unless overridden.
   * 
   * @param req The request.
   * @param resp The response.
   * @throws ServletException Processing problem.
   * @throws IOException I/O problem.
   */
  public void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  /**
   * @return The path the servlet is mapped to; its first segment is used.
   */
  public abstract String getPath();

  /**
   * @return <code>true</code> if only an administrator may call the servlet.
   */
  public boolean requiresAuthorization() {
    // False by default, so anyone who reaches the path may call the servlet unless a subclass
    // returns true.
    return false;
  }
}
