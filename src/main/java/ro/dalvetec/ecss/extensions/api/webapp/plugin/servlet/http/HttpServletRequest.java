package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * An HTTP request received by a plugin servlet.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface HttpServletRequest {
  /** @return The HTTP method, like GET or POST. */
  String getMethod();
  /** @return The part of the path after the servlet path, or <code>null</code>. */
  String getPathInfo();
  /** @return The servlet path. */
  String getServletPath();
  /** @return The context path. */
  String getContextPath();
  /** @return The request URI, without the query. */
  String getRequestURI();
  /** @return The URL the client used, without the query. */
  StringBuffer getRequestURL();
  /** @return The query string, or <code>null</code>. */
  String getQueryString();
  /** @param name Header name. @return Its first value, or <code>null</code>. */
  String getHeader(String name);
  /** @param name Header name. @return All its values. */
  Enumeration<String> getHeaders(String name);
  /** @return The header names. */
  Enumeration<String> getHeaderNames();
  /** @param name Parameter name. @return Its first value, or <code>null</code>. */
  String getParameter(String name);
  /** @param name Parameter name. @return All its values, or <code>null</code>. */
  String[] getParameterValues(String name);
  /** @return The parameter names. */
  Enumeration<String> getParameterNames();
  /** @return The parameters. */
  Map<String, String[]> getParameterMap();
  /** @param name Attribute name. @return Its value, or <code>null</code>. */
  Object getAttribute(String name);
  /** @param name Attribute name. @param value Attribute value. */
  void setAttribute(String name, Object value);
  /** @param name Attribute name. */
  void removeAttribute(String name);
  /** @return The content type of the body, or <code>null</code>. */
  String getContentType();
  /** @return The length of the body, or -1. */
  int getContentLength();
  /** @return The character encoding of the body, or <code>null</code>. */
  String getCharacterEncoding();
  /** @param env The character encoding of the body. @throws java.io.UnsupportedEncodingException Unknown encoding. */
  void setCharacterEncoding(String env) throws java.io.UnsupportedEncodingException;
  /** @return The body as bytes. @throws IOException I/O problem. */
  InputStream getInputStream() throws IOException;
  /** @return The body as characters. @throws IOException I/O problem. */
  BufferedReader getReader() throws IOException;
  /** @return The session, created when there is none. */
  HttpSession getSession();
  /** @param create Create one when there is none. @return The session, or <code>null</code>. */
  HttpSession getSession(boolean create);
  /** @return The name of the authenticated user, or <code>null</code>. */
  String getRemoteUser();
  /** @return The address of the client. */
  String getRemoteAddr();
  /** @return The scheme, like http. */
  String getScheme();
  /** @return The server host name. */
  String getServerName();
  /** @return The server port. */
  int getServerPort();
  /** @return The preferred locale of the client. */
  Locale getLocale();
}
