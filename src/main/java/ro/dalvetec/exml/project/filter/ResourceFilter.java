package ro.dalvetec.exml.project.filter;

import java.net.URL;

/**
 * Chooses the resources of the project that an operation applies to.
 */
public interface ResourceFilter {

  /**
   * @param url The location of a resource.
   *
   * @return <code>true</code> if the operation applies to the resource.
   */
  boolean accept(URL url);
}
