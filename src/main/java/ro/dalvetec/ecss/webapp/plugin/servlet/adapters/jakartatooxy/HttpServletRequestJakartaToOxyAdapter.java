/*
 * Adapts a jakarta HTTP request to the product's own HttpServletRequest interface, so handlers
 * written against that interface can run inside a jakarta container. Nearly every method forwards
 * to the wrapped request unchanged. Only the session methods wrap their result, in
 * HttpSessionJakartaToOxyAdapter, so that callers never see a jakarta session type. Attributes,
 * streams and encoding all live on the one jakarta request, so changes made through the adapter
 * are visible to jakarta code that handles the same request.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpSession;

/**
 * Shows a jakarta request as a request of the product's servlet API.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class HttpServletRequestJakartaToOxyAdapter implements HttpServletRequest {
  /**
   * The jakarta request.
   */
  private final jakarta.servlet.http.HttpServletRequest delegate;

  /**
   * @param delegate The jakarta request.
   */
  public HttpServletRequestJakartaToOxyAdapter(jakarta.servlet.http.HttpServletRequest delegate) {
    // The delegate is stored without a null check, and every method forwards to it, so a null
    // delegate fails with a NullPointerException on the first call rather than here.
    this.delegate = delegate;
  }

  /**
   * @return The jakarta request.
   */
  public jakarta.servlet.http.HttpServletRequest getDelegate() {
    // Lets code that knows it holds this adapter reach jakarta-only request features that the
    // product interface does not expose.
    return delegate;
  }

  @Override
  public String getMethod() {
    return delegate.getMethod();
  }

  @Override
  public String getPathInfo() {
    return delegate.getPathInfo();
  }

  @Override
  public String getServletPath() {
    return delegate.getServletPath();
  }

  @Override
  public String getContextPath() {
    return delegate.getContextPath();
  }

  @Override
  public String getRequestURI() {
    return delegate.getRequestURI();
  }

  @Override
  public StringBuffer getRequestURL() {
    return delegate.getRequestURL();
  }

  @Override
  public String getQueryString() {
    return delegate.getQueryString();
  }

  @Override
  public String getHeader(String name) {
    return delegate.getHeader(name);
  }

  @Override
  public Enumeration<String> getHeaders(String name) {
    return delegate.getHeaders(name);
  }

  @Override
  public Enumeration<String> getHeaderNames() {
    return delegate.getHeaderNames();
  }

  @Override
  public String getParameter(String name) {
    return delegate.getParameter(name);
  }

  @Override
  public String[] getParameterValues(String name) {
    return delegate.getParameterValues(name);
  }

  @Override
  public Enumeration<String> getParameterNames() {
    return delegate.getParameterNames();
  }

  @Override
  public Map<String, String[]> getParameterMap() {
    return delegate.getParameterMap();
  }

  @Override
  public Object getAttribute(String name) {
    return delegate.getAttribute(name);
  }

  @Override
  public void setAttribute(String name, Object value) {
    // Written straight into the jakarta request, so jakarta filters and servlets handling the same
    // request see the value too.
    delegate.setAttribute(name, value);
  }

  @Override
  public void removeAttribute(String name) {
    delegate.removeAttribute(name);
  }

  @Override
  public String getContentType() {
    return delegate.getContentType();
  }

  @Override
  public int getContentLength() {
    return delegate.getContentLength();
  }

  @Override
  public String getCharacterEncoding() {
    return delegate.getCharacterEncoding();
  }

  @Override
  public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
    // Under the servlet standard, the request encoding only takes effect if it is set before the
    // parameters or the reader are first used.
    delegate.setCharacterEncoding(env);
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // The servlet standard allows either getInputStream or getReader on one request, not both, and
    // that rule is enforced by the delegate.
    return delegate.getInputStream();
  }

  @Override
  public BufferedReader getReader() throws IOException {
    return delegate.getReader();
  }

  @Override
  public HttpSession getSession() {
    // Each call builds a new wrapper over the same jakarta session, so two results are different
    // objects; compare them by getId, not by identity.
    return new HttpSessionJakartaToOxyAdapter(delegate.getSession());
  }

  @Override
  public HttpSession getSession(boolean create) {
    jakarta.servlet.http.HttpSession session = delegate.getSession(create);
    // With create false, the delegate returns null when no session exists, and that null is passed
    // on instead of being wrapped in an adapter whose every call would fail.
    return session == null ? null : new HttpSessionJakartaToOxyAdapter(session);
  }

  @Override
  public String getRemoteUser() {
    return delegate.getRemoteUser();
  }

  @Override
  public String getRemoteAddr() {
    return delegate.getRemoteAddr();
  }

  @Override
  public String getScheme() {
    return delegate.getScheme();
  }

  @Override
  public String getServerName() {
    return delegate.getServerName();
  }

  @Override
  public int getServerPort() {
    return delegate.getServerPort();
  }

  @Override
  public Locale getLocale() {
    return delegate.getLocale();
  }
}
