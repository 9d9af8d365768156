package ro.dalvetec.exml.project;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import ro.dalvetec.exml.editor.EditorContentProvider;
import ro.dalvetec.find.SearchSource;

/**
 * This extends EditorContentProvider with project-wide views: the project URLs as a set or a
 * collection, the root folder URLs and the search sources.
 */
public interface ProjectContentProvider extends EditorContentProvider {

  /**
   * Get a set of project URLs.
   */
  public Set<URL> getProjectUrls(boolean includeExcludePatterns, boolean includeCriticalTips);

  /**
   * @return Iterator over the search sources.
   */
  public Iterator<SearchSource> getFindResults();
  
  /**
   * Get the project URLs as a collection.
   */
  public Collection<URL> getProjectUrlList(boolean includeExcludePatterns, boolean includeCriticalTips);
  
  /**
   * Get the set of root folder URLs.
   */
  public Set<URL> getRootUrls();
}
