package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.io.File;
import java.net.URL;
import java.util.List;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * An info object about existing document types from Web Author.
 * <br>
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface DocumentTypeInfo {
  
  /**
   * @return the framework folder of the document type
   */
  File getFrameworkFolder();
  
  /**
   * @return the framework folder URL of the document type
   */
  URL getFrameworkFolderURL();

  /**
   * @return the base framework folder of the document type
   */
  File getBaseFrameworkFolder();

  /**
   * @return the base framework folder URL of the document type
   */
  URL getBaseFrameworkFolderURL();

  /**
   * @return the framework file of the document type
   */
  File getFrameworkFile();

  /**
   * @return the framework file URL of the document type
   */
  URL getFrameworkFileURL();
  
  /**
   * @return the id of the framework(document type)
   */
  String getId();

  /**
   * @return the description of the framework(document type)
   */
  String getDescription();

  /**
   * @return the name of the framework(document type)
   */
  String getName();

  /**
   *  Returns true if the document type is enabled.
   *  If document type  can not be found or it is not enabled returns false.
   * @return true if the document type is enabled.
   */
  boolean isEnabled();

  /**
   * Returns the document type CSS groups.
   * @return The document type CSS groups.
   */
  List<CSSGroup> getAvailableCssGroups();
   
  /**
   * Returns the CSS list for importing of the document type.
   * 
   * @return The list of CSS files.
   */
  List<File> getWebResources();
  
  /**
   * Returns the CSS list for importing of the document type.
   * 
   * @return The list of CSS files.
   */
  List<URL> getWebResourceURLs();

  /**
   * Returns the author resource bundle.
   */
  AuthorResourceBundle getAuthorResourceBundle();
  
  /**
   * @return the priority of the document type
   */
  int getPriority();

  /**
   * Validate this document type and return a list of messages for the
   * validation result each message is an error for this document type.
   * 
   * @return the list of validation message
   */
  List<String> validate();
}
