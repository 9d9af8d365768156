package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.util.Enumeration;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The HTTP session of a user, as seen by a plugin servlet.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface HttpSession {
  /**
   * @return The session id.
   */
  String getId();

  /**
   * @param name The attribute name.
   * @return The attribute value, or <code>null</code>.
   */
  Object getAttribute(String name);

  /**
   * @return The names of the attributes.
   */
  Enumeration<String> getAttributeNames();

  /**
   * @param name The attribute name.
   * @param value The attribute value.
   */
  void setAttribute(String name, Object value);

  /**
   * @param name The attribute name.
   */
  void removeAttribute(String name);

  /**
   * Invalidates the session.
   */
  void invalidate();
}
