/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the numbers given to the review authors, in the order they are first met, used to pick their
 * colors.
 */
package ro.dalvetec.ecss.review;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Numbers the review authors in the order they are first met.
 */
public class AuthorNumbering {

  private final Map<String, Integer> numbers = new LinkedHashMap<>();

  /**
   * @param authorName An author name.
   * @return The number of the author, from 0.
   */
  public synchronized int getAuthorNumber(String authorName) {
    return numbers.computeIfAbsent(authorName, n -> numbers.size());
  }
}
