/*
 * Adapts a jakarta HTTP response to the product's own HttpServletResponse interface. Every method
 * forwards straight to the wrapped response, so status, headers, encoding and the body writer all
 * act on the single jakarta response. The servlet standard's ordering rules therefore apply
 * unchanged: set headers and the encoding before the response is committed, and use only one of
 * the writer or the output stream.
 */
package ro.dalvetec.ecss.webapp.plugin.servlet.adapters.jakartatooxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;

/**
 * Shows a jakarta response as a response of the product's servlet API.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class HttpServletResponseJakartaToOxyAdapter implements HttpServletResponse {
  /**
   * The jakarta response.
   */
  private final jakarta.servlet.http.HttpServletResponse delegate;

  /**
   * @param delegate The jakarta response.
   */
  public HttpServletResponseJakartaToOxyAdapter(jakarta.servlet.http.HttpServletResponse delegate) {
    this.delegate = delegate;
  }

  @Override
  public void setStatus(int sc) {
    delegate.setStatus(sc);
  }

  @Override
  public int getStatus() {
    return delegate.getStatus();
  }

  @Override
  public void sendError(int sc) throws IOException {
    // Under the servlet standard, sendError commits the response, so later header or status
    // changes through this adapter are ignored.
    delegate.sendError(sc);
  }

  @Override
  public void sendError(int sc, String msg) throws IOException {
    delegate.sendError(sc, msg);
  }

  @Override
  public void sendRedirect(String location) throws IOException {
    // This also commits the response, and calling it after a commit makes the delegate throw
    // IllegalStateException.
    delegate.sendRedirect(location);
  }

  @Override
  public void setHeader(String name, String value) {
    delegate.setHeader(name, value);
  }

  @Override
  public void addHeader(String name, String value) {
    delegate.addHeader(name, value);
  }

  @Override
  public void setDateHeader(String name, long date) {
    delegate.setDateHeader(name, date);
  }

  @Override
  public String getHeader(String name) {
    return delegate.getHeader(name);
  }

  @Override
  public boolean containsHeader(String name) {
    return delegate.containsHeader(name);
  }

  @Override
  public void setContentType(String type) {
    delegate.setContentType(type);
  }

  @Override
  public String getContentType() {
    return delegate.getContentType();
  }

  @Override
  public void setCharacterEncoding(String charset) {
    // The encoding only affects the writer if it is set before getWriter is first called.
    delegate.setCharacterEncoding(charset);
  }

  @Override
  public String getCharacterEncoding() {
    return delegate.getCharacterEncoding();
  }

  @Override
  public void setContentLength(int len) {
    delegate.setContentLength(len);
  }

  @Override
  public PrintWriter getWriter() throws IOException {
    // The servlet standard allows either getWriter or getOutputStream on a response, not both; the
    // second one throws IllegalStateException.
    return delegate.getWriter();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return delegate.getOutputStream();
  }

  @Override
  public void flushBuffer() throws IOException {
    // Flushing commits the response, after which isCommitted returns true and headers can no
    // longer change.
    delegate.flushBuffer();
  }

  @Override
  public boolean isCommitted() {
    return delegate.isCommitted();
  }
}
