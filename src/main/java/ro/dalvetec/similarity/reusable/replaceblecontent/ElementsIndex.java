/*
 * Contract for storing elements per URL and reading back the groups of similar elements, their
 * grouping by key, and the trigram index behind the matching.
 */
package ro.dalvetec.similarity.reusable.replaceblecontent;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.dalvetec.similarity.reusable.element.ReusableElement;

public interface ElementsIndex {
   Map<String, Set<SimilarElement>> getGroupsByKey();

   Map<String, Map<String, Set<String>>> getIndex();

   List<SimilarGroup> getGroups();

   void addElements(URL url, List<ReusableElement> elements);
}
