package ro.dalvetec.diff.dom.input;

import java.io.IOException;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.DiffTarget;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * A compared XML document: its name and how it is loaded into a DOM whose nodes know their text
 * ranges.
 */
public interface DocumentInput {

  /**
   * @return The name of the document, shown in the errors.
   */
  String getName();

  /**
   * Loads the document, leaving out the nodes the diff options ignore by XPath.
   *
   * @param diffInfo The diff options.
   * @param target The comparison the document is loaded for.
   * @return The document.
   * @throws IOException If the document is not well-formed or cannot be read.
   * @throws BadLocationException If the text cannot be read.
   * @throws DiffException If the comparison was cancelled.
   */
  Document loadDocument(DiffInfo diffInfo, DiffTarget target) throws IOException, BadLocationException, DiffException;
}
