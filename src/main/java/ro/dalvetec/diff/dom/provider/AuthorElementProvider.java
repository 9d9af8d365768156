/*
 * Hands an Author document to the XML comparison as its DOM, which works only when the document
 * object itself implements org.w3c.dom.Document.
 */
package ro.dalvetec.diff.dom.provider;

import java.io.IOException;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.DiffTarget;
import ro.dalvetec.diff.dom.input.DocumentInput;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * An Author document as a compared XML document: the DOM view the Author engine gives of its
 * model (its nodes wrap the Author nodes, so the differences are found by Author offsets).
 */
public class AuthorElementProvider implements DocumentInput {

  private final AuthorDocument document;
  private final String name;

  /**
   * Constructor.
   *
   * @param document The Author document.
   * @param name The name of the document (its system ID).
   */
  public AuthorElementProvider(AuthorDocument document, String name) {
    this.document = document;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The DOM view of the Author document.
   * @throws IOException When the Author document gives no DOM view.
   */
  @Override
  public Document loadDocument(DiffInfo diffInfo, DiffTarget target)
      throws IOException, BadLocationException, DiffException {
    // The same object is returned, cast rather than copied, so the comparison reads the Author
    // model directly and every call gives the same DOM.
    if (document instanceof Document) {
      return (Document) document;
    }
    // An Author document that is not a DOM fails with an IOException, the error the DocumentInput
    // contract uses for a document that cannot be read.
    throw new IOException("The Author document " + name + " gives no DOM view.");
  }
}
