package ro.dalvetec.exml.editor.xmleditor.scope;

import java.util.Iterator;

import ro.dalvetec.exml.resources.ResourceInfo;
import ro.dalvetec.exml.resources.ScopeType;

/**
 * Lists the resources of a scope.
 */
public interface ResourcesProvider {

  /**
   * Told about the progress of the listing.
   */
  interface ProgressListener {
    /**
     * @param message What is being listed.
     */
    void progress(String message);
  }

  /**
   * @param scopeType The scope.
   * @param onlyXmlFiles 1 to keep only the known XML files, 0 for all.
   * @param filterPattern The file name pattern, <code>null</code> for all files.
   * @param progressListener Told about the progress, may be <code>null</code>.
   * @return The resources.
   */
  Iterator<ResourceInfo> getResources(ScopeType scopeType, int onlyXmlFiles, String filterPattern,
      ProgressListener progressListener);
}
