/*
 * Maps author names to color slots. The current author always gets slot 0. The other authors are
 * ranked by the earliest change recorded in the AuthorRegistry, and the rank wraps around
 * colorCount.
 */
package ro.dalvetec.ecss.authors;

import java.util.List;
import java.util.function.Supplier;

/**
 * Gives each author an index in a list of colors that repeats: the current author gets the
 * first color, the other authors the next ones in the order of their earliest change.
 */
public class AuthorColorIndex {

  /** Gives the name of the current author. */
  private final Supplier<String> currentAuthor;
  /** The authors of the document. */
  private final AuthorRegistry registry;
  /** The number of colors. */
  private int colorCount = 1;

  /**
   * @param currentAuthor Gives the name of the current author.
   * @param registry The authors of the document.
   */
  public AuthorColorIndex(Supplier<String> currentAuthor, AuthorRegistry registry) {
    this.currentAuthor = currentAuthor;
    this.registry = registry;
  }

  /**
   * @param colorCount The number of colors.
   */
  public void setColorCount(int colorCount) {
    // The count is kept at 1 or more, so the modulo in getColorIndex never divides by zero.
    this.colorCount = Math.max(colorCount, 1);
  }

  /**
   * @param author An author.
   * @return The index of the author's color, from 0 to the number of colors - 1.
   */
  public int getColorIndex(String author) {
    String current = currentAuthor.get();
    if (author == null || author.equals(current)) {
      return 0;
    }
    List<String> authors = registry.getAuthors();
    if (current != null) {
      // getAuthors builds a new list, so removing the current author here leaves the registry
      // unchanged.
      authors.remove(current);
    }
    int idx = authors.indexOf(author);
    // Authors not seen in the document come after the known ones.
    int position = idx != -1 ? idx + 1 : authors.size() + 1;
    // Example with 4 colors, current author "me", and registry order x, me, y. The list becomes x,
    // y, so x gets 1, y gets 2 and an unknown author gets 3. With 2 colors, y wraps to 0 and
    // shares the current author's color.
    return position % colorCount;
  }
}
