package ro.dalvetec.exml.options.frameworks;

import java.net.URL;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A problem reported while processing frameworks.
 */
public class FrameworkIssue {
  /**
   * Framework location.
   */
  private final URL url;

  /**
   * Issue info.
   */
  private final DocumentPositionedInfo info;

  /**
   * Constructor.
   * 
   * @param url Framework location.
   * @param info Issue info.
   */
  public FrameworkIssue(URL url, DocumentPositionedInfo info) {
    // Both values are kept as given. A null info makes toString throw.
    this.info = info;
    this.url = url;
  }
  
  /**
   * @return the Framework location.
   */
  public URL getUrl() {
    return this.url;
  }
  
  /**
   * @return issue info.
   */
  public DocumentPositionedInfo getInfo() {
    return info;
  }
  
  @Override
  public String toString() {
    // The issue's text is the info's text; the URL is not included.
    return info.toString();
  }
}
