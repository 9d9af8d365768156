/*
 * Models one declared item as a completion entry: its name and optional content are gathered piece
 * by piece in PartBuffer instances, and the item also records the name's offset, length and column
 * and the document that declares it. Callers append text to a buffer and end parts as they go.
 * getName joins the name parts with no separator, while PartBuffer.toString puts a space between
 * parts. Equality and hashing rest on the joined name, the declaring document and the name offset,
 * so two items with the same name at different offsets stay distinct in sets and maps.
 */
package ro.dalvetec.contentcompletion.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An item declared in a scope of a query (for example a variable): its name, its content, where
 * it is declared and in which document.
 */
public class SchemaItem extends CompletionItem {

  /**
   * A text read in parts, from several tokens.
   */
  public static class PartBuffer {
    /** The ended parts. */
    private final List<String> parts = new ArrayList<String>();
    /** The part being read. */
    private StringBuilder current = new StringBuilder();

    /**
     * @param text Text added to the part being read.
     */
    public void append(String text) {
      // Null text is ignored, so a missing token text never starts or changes a part.
      if (text != null) {
        current.append(text);
      }
    }

    /**
     * Ends the part being read; the next text starts another part.
     */
    public void endPart() {
      // An empty current part is not recorded, so calling endPart twice in a row, or before any
      // text, adds no empty string; a fresh builder then takes the following text.
      if (current.length() > 0) {
        parts.add(current.toString());
        current = new StringBuilder();
      }
    }

    /**
     * @return <code>true</code> when nothing was read.
     */
    public boolean isEmpty() {
      // Because endPart never stores an empty part, this is true exactly when no non-empty text
      // has been appended.
      return parts.isEmpty() && current.length() == 0;
    }

    /**
     * @return The parts read.
     */
    public List<String> getParts() {
      // A new list is built on each call: the ended parts, then the unfinished part when it holds
      // text. After append("a"), endPart(), append("b") the result is [a, b], and changing that
      // list leaves the buffer as it was.
      List<String> all = new ArrayList<String>(parts);
      if (current.length() > 0) {
        all.add(current.toString());
      }
      return all;
    }

    @Override
    public String toString() {
      // Parts are separated by one space, so [a, b] gives "a b"; getName instead joins the name
      // parts with nothing between them.
      return String.join(" ", getParts());
    }
  }

  /** The name. */
  private final PartBuffer nameBuffer = new PartBuffer();
  /** The content, <code>null</code> when it is not kept. */
  private PartBuffer contentBuffer = new PartBuffer();
  /** The offset of the name. */
  private int offset = -1;
  /** The length of the name. */
  private int length;
  /** The column of the name. */
  private int column;
  /** The document declaring the item. */
  private String systemID;
  /** <code>true</code> for an item declared in another document. */
  private boolean external;

  /**
   * Constructor.
   */
  public SchemaItem() {
    super(0, "variable", "Variables");
  }

  /** @return The name, read in parts. */
  public PartBuffer getNameBuffer() {
    return nameBuffer;
  }

  /** @return The content read in parts, <code>null</code> when it is not kept. */
  public PartBuffer getContentBuffer() {
    return contentBuffer;
  }

  /** @param contentBuffer The content, <code>null</code> to drop it. */
  public void setContentBuffer(PartBuffer contentBuffer) {
    // Passing null stops keeping the content, so callers of getContentBuffer must then check for
    // null.
    this.contentBuffer = contentBuffer;
  }

  /** @return The name. */
  public String getName() {
    // Name parts are joined with no separator, so the parts "ns", ":" and "x" give "ns:x".
    return String.join("", nameBuffer.getParts());
  }

  /** @return The offset of the name. */
  public int getOffset() {
    return offset;
  }

  /** @param offset The offset of the name. */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  /** @return The length of the name. */
  public int getLength() {
    return length;
  }

  /** @param length The length of the name. */
  public void setLength(int length) {
    this.length = length;
  }

  /** @return The column of the name. */
  public int getColumn() {
    return column;
  }

  /** @param column The column of the name. */
  public void setColumn(int column) {
    this.column = column;
  }

  /** @return The document declaring the item. */
  public String getSystemID() {
    return systemID;
  }

  /** @param systemID The document declaring the item. */
  public void setSystemID(String systemID) {
    this.systemID = systemID;
  }

  /** @return <code>true</code> for an item declared in another document. */
  public boolean isExternal() {
    return external;
  }

  /** @param external <code>true</code> for an item declared in another document. */
  public void setExternal(boolean external) {
    this.external = external;
  }

  @Override
  public String getMessage() {
    // The completion message is the joined name, the same text that toString returns.
    return getName();
  }

  @Override
  public boolean equals(Object obj) {
    // Two items are equal when their joined names, their declaring documents (both null counts as
    // equal) and their name offsets match; length, column, the external flag and the content are
    // ignored.
    return obj instanceof SchemaItem && getName().equals(((SchemaItem) obj).getName())
        && Objects.equals(systemID, ((SchemaItem) obj).systemID) && offset == ((SchemaItem) obj).offset;
  }

  @Override
  public int hashCode() {
    // Built from the same name and offset that equals compares, so equal items always get equal
    // hashes; items that differ only in systemID share a hash.
    return getName().hashCode() + offset;
  }

  @Override
  public String toString() {
    return getName();
  }
}
