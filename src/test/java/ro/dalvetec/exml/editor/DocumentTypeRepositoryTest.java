/*
 * Builds two document types with one rule each and asks the repository which one a document
 * matches, given its namespace, root name and location.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO;
import ro.dalvetec.exml.options.Options;

/**
 * Matching documents to the document types (frameworks) by their association rules.
 */
public class DocumentTypeRepositoryTest {

  /**
   * @return A document type with one rule.
   */
  private static DocumentTypePO type(String name, DocumentTypeRulePO rule) {
    DocumentTypePO type = new DocumentTypePO();
    type.setName(name);
    type.setDoctypeRules(new DocumentTypeRulePO[] {rule});
    return type;
  }

  /**
   * A root name rule, a namespace rule and a file name pattern decide the type.
   */
  @Test
  public void testRules() {
    // The stored document types are emptied first, so earlier tests leave nothing behind in the
    // options.
    Options.getInstance().setObjectArrayProperty("document.types", new DocumentTypePO[0]);
    DocumentTypePO dita = type("DITA", new DocumentTypeRulePO("*", "topic", "*.dita", "*", "*", "*", "*", null));
    DocumentTypePO docbook = type("DocBook",
        new DocumentTypeRulePO("http://docbook.org/ns/docbook", "*", "*", "*", "*", "*", "*", null));
    DocumentTypePO[] types = {dita, docbook};
    DocumentTypeRepository repository = DocumentTypeRepository.getInstance();
    assertEquals("DITA", repository.getDocumentTypePO(types, null, "topic", "file:/x/a.dita", null, null, null, null, null).getName());
    // Root topic in a.xml fails DITA's *.dita pattern and has no namespace for the DocBook rule,
    // so no type matches and null comes back.
    assertNull(repository.getDocumentTypePO(types, null, "topic", "file:/x/a.xml", null, null, null, null, null));
    // DocBook's rule names only the namespace, so any root, here article, matches.
    assertEquals("DocBook", repository.getDocumentTypePO(types, "http://docbook.org/ns/docbook", "article",
        "file:/x/b.xml", null, null, null, null, null).getName());
  }
}
