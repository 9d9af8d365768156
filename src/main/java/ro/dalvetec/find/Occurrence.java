/*
 * Immutable offset and length of one match, compared by value so two occurrences at the same
 * position are equal in sets and maps.
 */
package ro.dalvetec.find;

/**
 * A match in a text: its offset and length.
 */
public class Occurrence {

  /** The offset. */
  private final int offset;
  /** The length. */
  private final int length;

  /**
   * Constructor.
   *
   * @param offset The offset.
   * @param length The length.
   */
  public Occurrence(int offset, int length) {
    this.offset = offset;
    this.length = length;
  }

  /** @return The offset. */
  public int getOffset() {
    return offset;
  }

  /** @return The length. */
  public int getLength() {
    return length;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Occurrence && ((Occurrence) obj).offset == offset && ((Occurrence) obj).length == length;
  }

  @Override
  public int hashCode() {
    // Offset 10 and length 3 give 313; collisions such as offset 9 and length 34 are harmless
    // because equals decides.
    return 31 * offset + length;
  }

  @Override
  public String toString() {
    // Prints the offset and then the length, for example [10, 3].
    return "[" + offset + ", " + length + "]";
  }
}
