package ro.dalvetec.find;

import java.util.Iterator;

import ro.dalvetec.find.iteration.CompositeSearchIterator;

/**
 * The factory that creates a composite iterator over an basic iterator.
 * 
 */
public class IteratorFactory {
	/**
	 * Create an iterator.
	 * 
	 * @param iterator The basic iterator.
	 * @param includeFirstLevelFolders Include folders that are found at first level.
	 * @param includeArchiveFolders Include archive folders.
	 * @param compositeIt Flag passed to the composite iterator.
	 * 
	 * @return Complex iterator, <code>null</code> if the basic iterator is <code>null</code>.
	 */
	public static Iterator<SearchSource> createIterator(
			Iterator<SearchSource> iterator, 
			boolean compositeIt,
			boolean includeFirstLevelFolders,
			boolean includeArchiveFolders) {
		CompositeSearchIterator searchIterator = null;
		// A null source gives a null result, not an empty iterator. compositeIt comes before the
		// folder flags here.
		if (iterator != null) {
			searchIterator = new CompositeSearchIterator(
				iterator, 
				compositeIt, 
				includeFirstLevelFolders, 
				includeArchiveFolders);
		}
		
		return searchIterator;
	}
}
