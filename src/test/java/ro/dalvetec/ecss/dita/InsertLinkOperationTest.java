/*
 * Runs InsertLinkOperation against proxy Author interfaces. The editor access reports no selection
 * and a caret at offset 12. The document controller records every schema-aware fragment insertion
 * as offset:fragment, and the access proxy hands out these two and null for anything else.
 */
package ro.dalvetec.ecss.dita;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.dita.reference.ReferenceTarget;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;

/**
 * Tests inserting a cross reference.
 */
public class InsertLinkOperationTest {

  /**
   * An xref to a concept gets the concept type; a key reference gets no type.
   */
  @Test
  public void testInsertXref() throws Exception {
    List<String> inserted = new ArrayList<>();
    AuthorEditorAccess editor = (AuthorEditorAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AuthorEditorAccess.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "hasSelection": return false;
            // Returned as an Integer. With no selection the link goes at the caret, which is where
            // the 12 in the expected strings comes from.
            case "getCaretOffset": return 12;
            default: return null;
          }
        });
    AuthorDocumentController2 ctrl = (AuthorDocumentController2) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AuthorDocumentController2.class}, (p, m, a) -> {
          if ("insertXMLFragmentSchemaAware".equals(m.getName())) {
            // a[1] is the offset and a[0] the XML fragment, so an entry reads like 12:<xref .../>.
            inserted.add(a[1] + ":" + a[0]);
          }
          return null;
        });
    AuthorAccess access = (AuthorAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AuthorAccess.class}, (p, m, a) -> "getEditorAccess".equals(m.getName()) ? editor
            : "getDocumentController".equals(m.getName()) ? ctrl : null);

    InsertLinkOperation op = new InsertLinkOperation(access, "dita", false, true, true, null, false, null, "dita",
        null, null);
    // A file target with type concept gives an xref with href and type attributes.
    op.insertLink(new ReferenceTarget("file:/docs/concept.dita", false, "concept"));
    // The second argument true marks a key name. That gives keyref instead of href, and no type
    // attribute because the target's type is null.
    op.insertLink(new ReferenceTarget("product_name", true, null));
    assertEquals("[12:<xref href=\"file:/docs/concept.dita\" type=\"concept\"></xref>, "
        + "12:<xref keyref=\"product_name\"></xref>]", inserted.toString());
  }
}
