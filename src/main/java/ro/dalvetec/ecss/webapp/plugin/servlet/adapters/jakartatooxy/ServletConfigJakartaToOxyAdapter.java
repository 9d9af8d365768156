/*
 * Adapts a jakarta servlet configuration to the product's own ServletConfig interface. The name
 * and init parameters are forwarded directly. The context is exposed through an anonymous product
 * ServletContext that forwards each method to the jakarta context, so plugin code sees only
 * product types.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletConfig;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletContext;

/**
 * Shows a jakarta servlet configuration (and its context) through the product's servlet API.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ServletConfigJakartaToOxyAdapter implements ServletConfig {
  /**
   * The jakarta configuration.
   */
  private final jakarta.servlet.ServletConfig delegate;

  /**
   * @param delegate The jakarta configuration.
   */
  public ServletConfigJakartaToOxyAdapter(jakarta.servlet.ServletConfig delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getServletName() {
    return delegate.getServletName();
  }

  @Override
  public String getInitParameter(String name) {
    return delegate.getInitParameter(name);
  }

  @Override
  public Enumeration<String> getInitParameterNames() {
    return delegate.getInitParameterNames();
  }

  @Override
  public ServletContext getServletContext() {
    // The context is read again on every call, and each call returns a new anonymous wrapper over
    // it.
    jakarta.servlet.ServletContext context = delegate.getServletContext();
    // A missing jakarta context gives null, not a wrapper whose every method would fail.
    if (context == null) {
      return null;
    }
    return new ServletContext() {
      @Override
      public String getContextPath() {
        return context.getContextPath();
      }
      @Override
      public String getRealPath(String path) {
        return context.getRealPath(path);
      }
      @Override
      public URL getResource(String path) throws MalformedURLException {
        // A malformed path lets the delegate's MalformedURLException pass straight through to the
        // caller.
        return context.getResource(path);
      }
      @Override
      public InputStream getResourceAsStream(String path) {
        return context.getResourceAsStream(path);
      }
      @Override
      public String getMimeType(String file) {
        return context.getMimeType(file);
      }
      @Override
      public Object getAttribute(String name) {
        return context.getAttribute(name);
      }
      @Override
      public void setAttribute(String name, Object value) {
        // Writes into the shared application context, so the value is visible to every servlet of
        // the web application, not only this one.
        context.setAttribute(name, value);
      }
      @Override
      public String getInitParameter(String name) {
        return context.getInitParameter(name);
      }
      @Override
      public Enumeration<String> getInitParameterNames() {
        return context.getInitParameterNames();
      }
    };
  }
}
