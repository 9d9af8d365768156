/*
 * Holds one element of a group's representative text with a score. The finder passes the group's
 * lowest member similarity, so 1 means every member matched the representative fully.
 */
package ro.dalvetec.similarity.reusable.replaceblecontent;

import ro.dalvetec.similarity.reusable.element.ReusableElement;

/**
 * A group of similar elements, associated with a representative.
 */
public class SimilarGroup {

   private final ReusableElement element;
   private final double similarity;

   public SimilarGroup(ReusableElement element, double similarity) {
      this.element = element;
      this.similarity = similarity;
   }

   public ReusableElement getElement() {
      return element;
   }

   public double getSimilarity() {
      return similarity;
   }

}
