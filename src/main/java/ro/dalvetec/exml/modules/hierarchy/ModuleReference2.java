/*
 * A directed edge of the module graph. It holds the target URL, an integer level set by the
 * subclass, the positions where it occurs in the referring document, and the target's own
 * references as children, which form the tree that views walk. Identity is the URL alone, so set
 * and list lookups merge references to the same target whatever their level or locations.
 * Subclasses give the module type and how to copy a reference for another document.
 */
package ro.dalvetec.exml.modules.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reference from one module document to another. Two references are equal when they point at the
 * same URL; one reference keeps every place where it occurs.
 */
public abstract class ModuleReference2 {

  /**
   * A place where the reference occurs in the referring document.
   */
  public static class Location {
    private final int startLine;
    private final int startColumn;
    private final int endLine;
    private final int endColumn;
    private final String text;
    private final boolean resolved;

    /**
     * @param startLine   Start line, 1 based.
     * @param startColumn Start column.
     * @param endLine     End line, -1 if unknown.
     * @param endColumn   End column, -1 if unknown.
     * @param text        The text of the reference, may be <code>null</code>.
     * @param resolved    <code>true</code> if the URL was resolved through the catalog.
     */
    public Location(int startLine, int startColumn, int endLine, int endColumn, String text, boolean resolved) {
      this.startLine = startLine;
      this.startColumn = startColumn;
      this.endLine = endLine;
      this.endColumn = endColumn;
      this.text = text;
      this.resolved = resolved;
    }

    /** @return Start line. */
    public int getStartLine() {
      return startLine;
    }

    /** @return Start column. */
    public int getStartColumn() {
      return startColumn;
    }

    /** @return End line, -1 if unknown. */
    public int getEndLine() {
      return endLine;
    }

    /** @return End column, -1 if unknown. */
    public int getEndColumn() {
      return endColumn;
    }

    /** @return The text of the reference, may be <code>null</code>. */
    public String getText() {
      return text;
    }

    /** @return <code>true</code> if the URL was resolved through the catalog. */
    public boolean isResolved() {
      return resolved;
    }

    @Override
    public String toString() {
      return startLine + ":" + startColumn;
    }
  }

  /**
   * The referred URL.
   */
  protected final String url;

  /**
   * The level (kind) of the reference.
   */
  protected final int level;

  /**
   * The references of the referred document.
   */
  private List<ModuleReference2> children = new ArrayList<>();

  /**
   * The places of the reference.
   */
  private final List<Location> locations = new ArrayList<>();

  /**
   * @param url   The referred URL.
   * @param level The level (kind) of the reference.
   */
  protected ModuleReference2(String url, int level) {
    // The URL is kept as given, so two spellings of the same document, such as a relative and an
    // absolute form, give references that are not equal.
    this.url = url;
    this.level = level;
  }

  /**
   * @return The module type.
   */
  public abstract ModuleType getType();

  /**
   * @param target A document.
   * @return A copy of this reference pointing at the document.
   */
  public abstract ModuleReference2 copyFor(ModuleDocument target);

  /**
   * @return The referred URL.
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return The level (kind) of the reference.
   */
  public int getLevel() {
    return level;
  }

  /**
   * @return The references of the referred document.
   */
  public List<ModuleReference2> getChildren() {
    return children;
  }

  /**
   * @param children The references of the referred document.
   */
  public void setChildren(List<ModuleReference2> children) {
    // Null becomes a fresh empty list, so getChildren never returns null. A non-null list is kept
    // as given, not copied, so it stays shared with its owner.
    this.children = children != null ? children : new ArrayList<>();
  }

  /**
   * Adds a place where the reference occurs.
   *
   * @param startLine   Start line.
   * @param startColumn Start column.
   * @param endLine     End line, -1 if unknown.
   * @param endColumn   End column, -1 if unknown.
   * @param text        The text of the reference, may be <code>null</code>.
   * @param resolved    <code>true</code> if the URL was resolved through the catalog.
   */
  public void addLocation(int startLine, int startColumn, int endLine, int endColumn, String text, boolean resolved) {
    // Each call appends a new Location and equal positions are not merged, so a reference seen
    // twice at the same place is listed twice.
    locations.add(new Location(startLine, startColumn, endLine, endColumn, text, resolved));
  }

  /**
   * @return The places where the reference occurs.
   */
  public List<Location> getLocations() {
    // Callers get a read-only view that still reflects locations added later.
    return Collections.unmodifiableList(locations);
  }

  @Override
  public boolean equals(Object obj) {
    // Only the URL counts: level, children and locations are ignored. A reference with a null URL
    // equals nothing, not even itself.
    return obj instanceof ModuleReference2 && url != null && url.equals(((ModuleReference2) obj).url);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal URLs give equal hashes, and a null URL hashes to 0.
    return url != null ? url.hashCode() : 0;
  }

  @Override
  public String toString() {
    // For example, URL a.xml at level 2 prints "a.xml (2)".
    return url + " (" + level + ")";
  }
}
