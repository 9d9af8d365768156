package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The HTTP response of a plugin servlet.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface HttpServletResponse {
  /** Status code 200. */
  int SC_OK = 200;
  /** Status code 204. */
  int SC_NO_CONTENT = 204;
  /** Status code 400. */
  int SC_BAD_REQUEST = 400;
  /** Status code 401. */
  int SC_UNAUTHORIZED = 401;
  /** Status code 403. */
  int SC_FORBIDDEN = 403;
  /** Status code 404. */
  int SC_NOT_FOUND = 404;
  /** Status code 405. */
  int SC_METHOD_NOT_ALLOWED = 405;
  /** Status code 500. */
  int SC_INTERNAL_SERVER_ERROR = 500;

  /** @param sc The status code. */
  void setStatus(int sc);
  /** @return The status code. */
  int getStatus();
  /** @param sc The status code. @throws IOException I/O problem. */
  void sendError(int sc) throws IOException;
  /** @param sc The status code. @param msg The message. @throws IOException I/O problem. */
  void sendError(int sc, String msg) throws IOException;
  /** @param location Where to redirect. @throws IOException I/O problem. */
  void sendRedirect(String location) throws IOException;
  /** @param name Header name. @param value Header value. */
  void setHeader(String name, String value);
  /** @param name Header name. @param value Header value. */
  void addHeader(String name, String value);
  /** @param name Header name. @param date Date in milliseconds. */
  void setDateHeader(String name, long date);
  /** @param name Header name. @return Its value, or <code>null</code>. */
  String getHeader(String name);
  /** @param name Header name. @return <code>true</code> if it is set. */
  boolean containsHeader(String name);
  /** @param type The content type. */
  void setContentType(String type);
  /** @return The content type. */
  String getContentType();
  /** @param charset The character encoding. */
  void setCharacterEncoding(String charset);
  /** @return The character encoding. */
  String getCharacterEncoding();
  /** @param len The length of the body. */
  void setContentLength(int len);
  /** @return The writer for the body. @throws IOException I/O problem. */
  PrintWriter getWriter() throws IOException;
  /** @return The stream for the body. @throws IOException I/O problem. */
  OutputStream getOutputStream() throws IOException;
  /** @throws IOException I/O problem. */
  void flushBuffer() throws IOException;
  /** @return <code>true</code> if the response has been committed. */
  boolean isCommitted();
}
