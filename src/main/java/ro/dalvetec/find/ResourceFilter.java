package ro.dalvetec.find;

/**
 * Chooses the items of a folder or archive a search goes into.
 */
public interface ResourceFilter {

  /**
   * @param source An item.
   *
   * @return <code>true</code> to search it.
   */
  boolean accept(SearchSource source);
}
