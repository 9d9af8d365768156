package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

import java.util.Enumeration;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The configuration the container passes to a plugin servlet when it is initialized.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface ServletConfig {
  /**
   * @return The name of the servlet.
   */
  String getServletName();

  /**
   * @param name The name of the parameter.
   * @return The value of the initialization parameter, or <code>null</code>.
   */
  String getInitParameter(String name);

  /**
   * @return The names of the initialization parameters.
   */
  Enumeration<String> getInitParameterNames();

  /**
   * @return The context of the web application.
   */
  ServletContext getServletContext();
}
