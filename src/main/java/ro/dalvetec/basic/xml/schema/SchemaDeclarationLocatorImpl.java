/*
 * Records where a document refers to a schema: the line number of the declaration, and the
 * reference text as written. toString joins the two for display and leaves the line out when it is
 * unknown.
 */
package ro.dalvetec.basic.xml.schema;

/**
 * Where a document declares a schema: the line of the declaration and the reference as written.
 */
public class SchemaDeclarationLocatorImpl {

  /**
   * The line of the declaration, -1 if not known.
   */
  private final int line;

  /**
   * The schema reference as written in the document.
   */
  private final String declaredLocation;

  /**
   * Constructor.
   *
   * @param line The line of the declaration, -1 if not known.
   * @param declaredLocation The schema reference as written in the document.
   */
  public SchemaDeclarationLocatorImpl(int line, String declaredLocation) {
    this.line = line;
    this.declaredLocation = declaredLocation;
  }

  /**
   * @return The line of the declaration, -1 if not known.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The schema reference as written in the document.
   */
  public String getDeclaredLocation() {
    return declaredLocation;
  }

  @Override
  public String toString() {
    return declaredLocation + (line != -1 ? " (line " + line + ")" : "");
  }
}
