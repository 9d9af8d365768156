package ro.dalvetec.exml.editor.xmleditor.scope;

import ro.dalvetec.exml.resources.ScopeType;

/**
 * The resources an operation runs on: a scope, a file name filter and whether only the known XML
 * files count.
 */
public interface ResourceScope {

  /**
   * @return The scope.
   */
  ScopeType getScopeType();

  /**
   * @return The file name pattern (for example "*.dita"), <code>null</code> for all files.
   */
  String getFilterPattern();

  /**
   * @return <code>true</code> when only the known XML files count.
   */
  boolean isOnlyXMLFiles();
}
