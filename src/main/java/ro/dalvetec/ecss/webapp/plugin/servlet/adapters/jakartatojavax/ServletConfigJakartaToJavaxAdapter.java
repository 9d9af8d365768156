/*
 * Adapts a jakarta servlet configuration to the javax ServletConfig interface, so javax-based code
 * can read the servlet name, init parameters and context. Each call is forwarded to the wrapped
 * jakarta object, and only the context is converted on the way out.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatojavax;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.webapp.plugin.servlet.adapters.ServletObjectsBridge;

/**
 * Shows a jakarta servlet configuration on the javax API.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ServletConfigJakartaToJavaxAdapter implements ServletConfig {
  /**
   * The jakarta configuration.
   */
  private final jakarta.servlet.ServletConfig delegate;

  /**
   * @param delegate The jakarta configuration.
   */
  public ServletConfigJakartaToJavaxAdapter(jakarta.servlet.ServletConfig delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getServletName() {
    return delegate.getServletName();
  }

  @Override
  public ServletContext getServletContext() {
    // The context goes through ServletObjectsBridge, so callers get a javax ServletContext instead
    // of the jakarta object the delegate returns.
    return ServletObjectsBridge.toJavax(delegate.getServletContext());
  }

  @Override
  public String getInitParameter(String name) {
    return delegate.getInitParameter(name);
  }

  @Override
  public Enumeration<String> getInitParameterNames() {
    // The delegate's enumeration is returned as it is, with no copy made here.
    return delegate.getInitParameterNames();
  }
}
