package ro.dalvetec.exml.workspace.doctype;

import ro.dalvetec.exml.workspace.api.options.ExternalPersistentObject;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;

/**
 * The options storage a document type storage forwards to: the prefix of the document type is
 * set on it for the length of each call.
 */
public interface OptionsBackend extends WSOptionsStorage {

  /**
   * @param prefix The prefix of the document type, <code>null</code> for the global options.
   */
  void setDoctypePrefix(String prefix);

  /**
   * @param name An option.
   *
   * @return The default of the global option.
   */
  String getDefaultBaseOptionValue(String name);

  /**
   * @param name An option.
   *
   * @return The value of the global option.
   */
  String getBaseOptionValue(String name);

  /**
   * @param name An option.
   *
   * @return The default of the global option.
   */
  String[] getDefaultStringArrayBaseOptionValue(String name);

  /**
   * @param name An option.
   * @param clazz The class of the value.
   *
   * @return A copy of the default of the global option.
   *
   * @throws CloneNotSupportedException If the default cannot be copied.
   */
  ExternalPersistentObject getDefaultBasePersistentObjectOption(String name, Class clazz)
      throws CloneNotSupportedException;

  /**
   * @param name A class name.
   *
   * @return The class, loaded by the loader of the options, or <code>null</code>.
   */
  Class loadClass(String name);
}
