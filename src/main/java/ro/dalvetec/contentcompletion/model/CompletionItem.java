/*
 * Serves as the base for document model items that content completion lists. Each item knows its
 * declaration line, a kind and an optional category. Kind and category are fixed at construction
 * while the line can be reset later. Both the shown message and the lookup of a named property
 * answer from these fields.
 */
package ro.dalvetec.contentcompletion.model;

/**
 * An item of the document model offered by the content completion: it has the line where it is
 * declared, a kind and a category.
 */
public abstract class CompletionItem {
  /** The line where the item is declared, 0 when unknown. */
  private int line;
  /** The kind of the item, for example "uri". */
  private final String kind;
  /** The category the item is listed under, may be <code>null</code>. */
  private final String category;

  /**
   * Constructor.
   *
   * @param line The line where the item is declared, 0 when unknown.
   * @param kind The kind of the item.
   * @param category The category the item is listed under, may be <code>null</code>.
   */
  protected CompletionItem(int line, String kind, String category) {
    this.line = line;
    this.kind = kind;
    this.category = category;
  }

  /** @return The line where the item is declared, 0 when unknown. */
  public int getLine() {
    return line;
  }

  /** @param line The line where the item is declared. */
  public void setLine(int line) {
    this.line = line;
  }

  /** @return The kind of the item. */
  public String getKind() {
    return kind;
  }

  /** @return The category the item is listed under, may be <code>null</code>. */
  public String getCategory() {
    return category;
  }

  /**
   * @return The text shown for the item.
   */
  public String getMessage() {
    // By default the shown text is the kind itself.
    return kind;
  }

  /**
   * @param partName The name of a property.
   * @return The value of the property: the kind ("com.valtevik.component.kind") or the category
   *         ("com.valtevik.component.category"), <code>null</code> for the others.
   */
  public Object getProperty(String partName) {
    // The constants are compared against the name, so a null name yields null. A null result can
    // also mean that the category itself is null.
    if ("com.valtevik.component.kind".equals(partName)) {
      return kind;
    }
    if ("com.valtevik.component.category".equals(partName)) {
      return category;
    }
    return null;
  }
}
