/*
 * Pairs a grouped element with its score against the group's representative, where 1 marks
 * elements of the representative's own text. Equality and hash use only the identity of the
 * wrapped element, so a set keeps one entry per element object, whatever its score.
 */
package ro.dalvetec.similarity.reusable.replaceblecontent;

import ro.dalvetec.similarity.reusable.element.ReusableElement;

/**
 * An element of a group, with the similarity score of the pair (representative, element).
 */
public class SimilarElement {

   private final ReusableElement element;
   private final double similarity;

   public SimilarElement(ReusableElement element, double similarity) {
      this.element = element;
      this.similarity = similarity;
   }

   public ReusableElement getElement() {
      return element;
   }

   public double getSimilarity() {
      return similarity;
   }

   @Override
   public int hashCode() {
      return System.identityHashCode(element);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof SimilarElement)) return false;
      SimilarElement se = (SimilarElement) o;
      return element == se.element;
   }

}
