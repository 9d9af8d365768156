/*
 * Records, for each author, the smallest time stamp seen so far. It can list the authors in the
 * order of their earliest change, which AuthorColorIndex uses for its color ranking.
 */
package ro.dalvetec.ecss.authors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The authors of the changes or comments of a document, each with the time stamp of its
 * earliest change.
 */
public class AuthorRegistry {

  /** The earliest time stamp of each author, in the order the authors were added. */
  private final Map<String, String> firstDates = new LinkedHashMap<>();

  /**
   * Records a change of an author.
   *
   * @param author The author.
   * @param timestamp The time stamp of the change, in a sortable form (yyyyMMdd'T'HHmmss...).
   */
  public void add(String author, String timestamp) {
    String known = firstDates.get(author);
    // Time stamps are compared as strings, which follows time order only because of the
    // fixed-width sortable form. A later or equal time stamp for a known author is ignored.
    if (known == null || timestamp.compareTo(known) < 0) {
      firstDates.put(author, timestamp);
    }
  }

  /**
   * @return The authors, the one with the earliest change first.
   */
  public List<String> getAuthors() {
    List<String> authors = new ArrayList<>(firstDates.keySet());
    // List.sort is stable, so authors with equal earliest time stamps keep the order in which they
    // were first added.
    authors.sort((a, b) -> firstDates.get(a).compareTo(firstDates.get(b)));
    return authors;
  }
}
