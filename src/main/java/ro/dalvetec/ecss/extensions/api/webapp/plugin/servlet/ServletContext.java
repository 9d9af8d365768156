package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The context of the web application a plugin servlet runs in.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface ServletContext {
  /**
   * @return The context path of the web application.
   */
  String getContextPath();

  /**
   * @param path A virtual path.
   * @return The real path on disk, or <code>null</code>.
   */
  String getRealPath(String path);

  /**
   * @param path A path that starts with "/".
   * @return The resource, or <code>null</code>.
   * @throws MalformedURLException The path is not well formed.
   */
  URL getResource(String path) throws MalformedURLException;

  /**
   * @param path A path that starts with "/".
   * @return The content of the resource, or <code>null</code>.
   */
  InputStream getResourceAsStream(String path);

  /**
   * @param file A file name.
   * @return Its MIME type, or <code>null</code>.
   */
  String getMimeType(String file);

  /**
   * @param name The attribute name.
   * @return The attribute value, or <code>null</code>.
   */
  Object getAttribute(String name);

  /**
   * @param name The attribute name.
   * @param value The attribute value.
   */
  void setAttribute(String name, Object value);

  /**
   * @param name The name of the parameter.
   * @return The value of the context parameter, or <code>null</code>.
   */
  String getInitParameter(String name);

  /**
   * @return The names of the context parameters.
   */
  Enumeration<String> getInitParameterNames();
}
