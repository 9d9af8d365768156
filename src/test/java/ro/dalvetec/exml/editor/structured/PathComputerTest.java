/*
 * Checks PathComputer on YAML text: JSON pointers and XPath expressions for a caret offset, plus
 * XPathFormatter for a key with a space. It also checks where SchemaSchemaAssociationUtil places a
 * "$schema" association: a start offset and a length, with -1 meaning none.
 */
package ro.dalvetec.exml.editor.structured;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.jsonanchor.schema.SchemaAssociationUtil;

/**
 * The YAML paths behind Copy JSON pointer / Copy XPath, and the place of the schema association.
 */
public class PathComputerTest {

  /**
   * @return A syntax document holding the text.
   */
  private static SyntaxDocumentBase doc(String text) throws Exception {
    // ContentDocument serves as the SyntaxDocumentBase that the document-taking overloads need.
    SyntaxDocumentBase d = new ContentDocument(null, false, false);
    d.insertString(0, text, null);
    return d;
  }

  /**
   * The pointer of a nested key, of a list item key, and the XPath with positions.
   */
  @Test
  public void pointersAndXPath() throws Exception {
    // Offset 9 is the end of the "  b: 1" line, which is still inside key b under a.
    assertEquals("/a/b", PathComputer.computeJSONPointer(doc("a:\n  b: 1\n"), 9));
    String text = "items:\n- name: x\n- name: y\n  tags:\n  - t/1\n";
    // Pointer indexes count from 0: y is in the second item, so it is index 1.
    assertEquals("/items/1/name", PathComputer.computeJSONPointer(text, text.indexOf("y")));
    assertEquals("/items/1/tags/0", PathComputer.computeJSONPointer(text, text.indexOf("t/1")));
    // XPath positions count from 1, so the same place is items[2] and tags[1].
    assertEquals("/items[2]/tags[1]", PathComputer.computeXPath(text, text.indexOf("t/1"), true));
    // A key with a space cannot be a name step, so it becomes a name() test.
    assertEquals("/*[name()='my key']", XPathFormatter.format("/my key", true, null));
  }

  /**
   * A document with no association gets a "$schema" line before its first key; an existing one is
   * replaced by its URL range; a list at the root cannot hold one.
   */
  @Test
  public void schemaAssociationPlace() throws Exception {
    // "# hi\n---\n" takes offsets 0 to 8, so the first key a starts at 9; -1 means there is no URL
    // to replace.
    assertArrayEquals(new int[] {9, -1}, SchemaAssociationUtil.findSchemaAssociation(doc("# hi\n---\na: 1\n")));
    // "$schema: " takes 9 characters, so the URL s.json starts at 9 and is 6 long.
    assertArrayEquals(new int[] {9, 6}, SchemaAssociationUtil.findSchemaAssociation("$schema: s.json\na: 1\n"));
    // A root list gives -1 for both values.
    assertArrayEquals(new int[] {-1, -1}, SchemaAssociationUtil.findSchemaAssociation("- a\n- b\n"));
  }
}
