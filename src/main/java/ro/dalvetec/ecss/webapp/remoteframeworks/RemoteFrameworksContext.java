package ro.dalvetec.ecss.webapp.remoteframeworks;

import java.net.URL;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Information for a remote frameworks request.
 */
public class RemoteFrameworksContext {
  /**
   * The framework name.
   */
  public String frameworkName;
  /**
   * The framework descriptor URL.
   */
  public URL url;
  /**
   * The document model.
   */
  public AuthorDocumentModel model;

  /**
   * Constructor.
   *
   * @param frameworkName The name of the framework. Can be empty.
   * @param url The framework descriptor URL. Can be {@code null}.
   * @param model The document model. Can be {@code null}.
   */
  public RemoteFrameworksContext(String frameworkName, URL url, AuthorDocumentModel model) {
    // Values are stored as given, with no copying and no null checks. When model is set,
    // RemoteFrameworksDocumentTypes uses it and ignores the name and the URL.
    this.frameworkName = frameworkName;
    this.url = url;
    this.model = model;
  }

  /**
   * Gets the framework name.
   *
   * @return The framework name.
   */
  public String getFrameworkName() {
    return frameworkName;
  }

  /**
   * Gets the framework descriptor URL.
   *
   * @return The framework descriptor URL.
   */
  public URL getUrl() {
    return url;
  }

  /**
   * Gets the document model.
   *
   * @return The document model.
   */
  public AuthorDocumentModel getModel() {
    return model;
  }
}
