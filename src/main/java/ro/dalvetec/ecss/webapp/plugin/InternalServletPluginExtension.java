/*
 * Plugin servlet base on the jakarta servlet API that follows the HttpServlet life cycle:
 * init(ServletConfig) keeps the configuration and then calls the no-argument init hook, and
 * service routes each request by its HTTP method to doGet, doPost, doPut or doDelete. Every
 * handler answers 405 unless overridden, so a subclass overrides only the methods it supports,
 * plus getPath. requiresAuthorization and requiresCsrfProtection are flags that default to access
 * for any caller and to CSRF checks on.
 */
package ro.dalvetec.ecss.webapp.plugin;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * A plugin servlet as the dispatcher sees it, on the jakarta servlet API. Plugins on the
 * product's servlet API or on javax reach it through adapters; internal plugins extend it.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PROTECTED, methods = SkipLevel.PUBLIC)
public abstract class InternalServletPluginExtension implements PluginExtension {
  /**
   * The configuration received at initialization.
   */
  protected ServletConfig config;

  /**
   * Keeps the configuration, then calls {@link #init()}.
   * 
   * @param servletConfig The servlet configuration.
   * @throws ServletException When the initialization fails.
   */
  public void init(ServletConfig servletConfig) throws ServletException {
    // The field is set before init() runs, so an overriding init() can already call
    // getServletConfig.
    this.config = servletConfig;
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
    String method = req.getMethod();
    // Matching is exact and case-sensitive, and only four methods are routed: HEAD, OPTIONS, PATCH
    // or a lower-case "get" all fall through to 405.
    if ("GET".equals(method)) {
      doGet(req, resp);
    } else if ("POST".equals(method)) {
      doPost(req, resp);
    } else if ("PUT".equals(method)) {
      doPut(req, resp);
    } else if ("DELETE".equals(method)) {
      doDelete(req, resp);
    } else {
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
    // All four handlers share this default, so a method that a subclass does not override is
    // refused with 405 Method Not Allowed rather than ignored.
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
    // Default: callers need not be administrators.
    return false;
  }

  /**
   * @return <code>true</code> if requests that change state must carry the X-Requested-With
   * header. On by default.
   */
  public boolean requiresCsrfProtection() {
    // Overriding this to return false drops the header requirement for this servlet only.
    return true;
  }
}
