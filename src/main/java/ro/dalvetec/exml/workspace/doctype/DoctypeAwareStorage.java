package ro.dalvetec.exml.workspace.doctype;

import ro.dalvetec.exml.workspace.api.options.ExternalPersistentObject;

/**
 * Options storage of a framework (document type): the options it stores are kept under the
 * prefix of the document type, over the base (global) values.
 */
public interface DoctypeAwareStorage {

  /**
   * @param prefix The prefix of the document type, <code>null</code> for the global options.
   */
  void setOptionsDoctypePrefix(String prefix);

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
}
