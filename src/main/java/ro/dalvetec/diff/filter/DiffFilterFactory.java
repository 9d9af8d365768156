package ro.dalvetec.diff.filter;

import ro.dalvetec.diff.processing.EntryFilter;

/**
 * Makes the {@link DiffFilter} of a set of differences; the entry filter given to the XML
 * comparison.
 */
public interface DiffFilterFactory extends EntryFilter {
}
