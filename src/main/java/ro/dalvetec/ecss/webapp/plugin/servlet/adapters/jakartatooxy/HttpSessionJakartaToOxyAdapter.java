/*
 * Adapts a jakarta HTTP session to the product's own HttpSession interface. Every call forwards to
 * the wrapped session, and several adapters created for the same request all read and write the
 * same attribute store.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy;

import java.util.Enumeration;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpSession;

/**
 * Shows a jakarta session as a session of the product's servlet API.
 */
public class HttpSessionJakartaToOxyAdapter implements HttpSession {
  /**
   * The jakarta session.
   */
  private final jakarta.servlet.http.HttpSession delegate;

  /**
   * @param delegate The jakarta session.
   */
  public HttpSessionJakartaToOxyAdapter(jakarta.servlet.http.HttpSession delegate) {
    // Instances are created by HttpServletRequestJakartaToOxyAdapter and never receive null from
    // it.
    this.delegate = delegate;
  }

  @Override
  public String getId() {
    return delegate.getId();
  }

  @Override
  public Object getAttribute(String name) {
    return delegate.getAttribute(name);
  }

  @Override
  public Enumeration<String> getAttributeNames() {
    return delegate.getAttributeNames();
  }

  @Override
  public void setAttribute(String name, Object value) {
    delegate.setAttribute(name, value);
  }

  @Override
  public void removeAttribute(String name) {
    delegate.removeAttribute(name);
  }

  @Override
  public void invalidate() {
    // After this call, the servlet standard makes attribute calls throw IllegalStateException on
    // every adapter that wraps the same jakarta session.
    delegate.invalidate();
  }
}
