/*
 * Runs a plugin extension written against the extensions API's own servlet types inside the
 * jakarta-based plugin host. Each lifecycle or request call wraps the jakarta config, request and
 * response in newly built jakarta-to-API adapters and forwards them to the wrapped extension. The
 * API's ServletException is rethrown as a jakarta ServletException with the original as its cause,
 * while IOExceptions pass through unchanged. The path and authorization flag come from the wrapped
 * extension. CSRF protection is not overridden here, so the inherited answer applies.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.oxytojakarta;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.webapp.plugin.InternalServletPluginExtension;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy.HttpServletRequestJakartaToOxyAdapter;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy.HttpServletResponseJakartaToOxyAdapter;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy.ServletConfigJakartaToOxyAdapter;

@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ServletPluginExtensionOxyToJakartaAdapter extends InternalServletPluginExtension {

  /**
   * The extension that receives every forwarded call. It is set once in the constructor and
   * exposed through getDelegate.
   */
  private ServletPluginExtension delegate;
	
  public ServletPluginExtensionOxyToJakartaAdapter(ServletPluginExtension delegate) {
    this.delegate = delegate;
  }
  
  /**
   * @return The delegate used by this adapter. 
   */
  public ServletPluginExtension getDelegate(){
    return delegate;
  }
	
  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // Stored on the inherited field before calling the delegate, so the host can read the config
    // even when the delegate's init fails.
    this.config = servletConfig;
    try {
      // A null config stays null, so the delegate must accept null. Otherwise the config is
      // wrapped in a fresh adapter around the same jakarta object.
      delegate.init(servletConfig == null ? null : new ServletConfigJakartaToOxyAdapter(servletConfig));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  @Override
  public void init() throws ServletException {
    try {
      delegate.init();
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }
  
  @Override
  public void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      // Fresh request and response adapters are created on every call and none are cached on this
      // instance. Overriding service as well as the doXxx methods means the delegate's own service
      // decides how requests are dispatched.
      delegate.service(new HttpServletRequestJakartaToOxyAdapter(req), new HttpServletResponseJakartaToOxyAdapter(resp));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }
  
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doGet(new HttpServletRequestJakartaToOxyAdapter(req), new HttpServletResponseJakartaToOxyAdapter(resp));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doPost(new HttpServletRequestJakartaToOxyAdapter(req), new HttpServletResponseJakartaToOxyAdapter(resp));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  @Override
  public void doPut(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doPut(new HttpServletRequestJakartaToOxyAdapter(req), new HttpServletResponseJakartaToOxyAdapter(resp));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  @Override
  public void doDelete(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      delegate.doDelete(new HttpServletRequestJakartaToOxyAdapter(req), new HttpServletResponseJakartaToOxyAdapter(resp));
    } catch (ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException e) {
      throw new ServletException(e);
    }
  }

  @Override
  public String getPath() {
    // Asked of the delegate on every call rather than cached.
    return delegate.getPath();
  }

  @Override
  public boolean requiresAuthorization() {
    // The host's authorization decision follows the delegate directly, with no default applied
    // here.
    return delegate.requiresAuthorization();
  }
}
