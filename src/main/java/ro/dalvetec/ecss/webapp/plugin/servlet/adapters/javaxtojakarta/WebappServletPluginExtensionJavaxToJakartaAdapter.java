/*
 * Lets a plugin extension written against the javax servlet API run inside the jakarta-based
 * plugin host by forwarding each lifecycle and request call to it. The incoming jakarta config is
 * converted to a javax one by a config adapter, and requests and responses are converted by the
 * bridge class. A javax ServletException thrown by the extension comes back wrapped in a jakarta
 * ServletException, with the original as its cause. The path and authorization flag come from the
 * wrapped extension, but CSRF protection is always reported as off.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.javaxtojakarta;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.WebappServletPluginExtension;
import ro.dalvetec.ecss.webapp.plugin.InternalServletPluginExtension;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.ServletObjectsBridge;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatojavax.ServletConfigJakartaToJavaxAdapter;

@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class WebappServletPluginExtensionJavaxToJakartaAdapter extends InternalServletPluginExtension {

  private WebappServletPluginExtension delegate;
	
  public WebappServletPluginExtensionJavaxToJakartaAdapter(WebappServletPluginExtension delegate) {
    this.delegate = delegate;
  }
  
  public WebappServletPluginExtension getDelegate(){
    return delegate;
  }
	
  public void init(ServletConfig servletConfig) throws ServletException {
    // The jakarta config goes into the inherited field before the delegate runs, so it stays
    // stored even if the delegate's init throws.
    this.config = servletConfig;
    try {
      // A null config is handed on as null instead of being wrapped in an adapter.
      delegate.init(servletConfig == null ? null : new ServletConfigJakartaToJavaxAdapter(servletConfig));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  public void init() throws ServletException {
    try {
      delegate.init();
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }
  
  public void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      // IOExceptions from the delegate pass through unchanged. Only the javax ServletException
      // needs translating, because it is unrelated to the jakarta type that this method declares.
      delegate.service(ServletObjectsBridge.toJavax(req), ServletObjectsBridge.toJavax(resp));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }
  
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doGet(ServletObjectsBridge.toJavax(req), ServletObjectsBridge.toJavax(resp));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doPost(ServletObjectsBridge.toJavax(req), ServletObjectsBridge.toJavax(resp));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  
  public void doPut(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doPut(ServletObjectsBridge.toJavax(req), ServletObjectsBridge.toJavax(resp));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  
  public void doDelete(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doDelete(ServletObjectsBridge.toJavax(req), ServletObjectsBridge.toJavax(resp));
    } catch (javax.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  
  /**
   * Read from the delegate on each call rather than cached, so the adapter always reflects the
   * delegate's current answer.
   */
  public String getPath() {
    return delegate.getPath();
  }

  
  public boolean requiresAuthorization() {
    return delegate.requiresAuthorization();
  }
  
  @Override
  public boolean requiresCsrfProtection() {
    // Returns false whatever the wrapped extension would want, overriding the inherited answer for
    // every extension adapted through this class.
    return false;
  }
}
