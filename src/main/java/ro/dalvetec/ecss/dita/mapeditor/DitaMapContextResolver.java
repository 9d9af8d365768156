package ro.dalvetec.ecss.dita.mapeditor;

import java.net.URL;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dita.reference.keyref.context.ContextNode;

/**
 * Finds the node of the open DITA map hierarchy that is the context of a position.
 */
public interface DitaMapContextResolver {

  /**
   * @param url The document.
   * @param offset The offset in the document.
   *
   * @return The context node at the offset, or <code>null</code>.
   *
   * @throws BadLocationException When the offset is not in the document.
   */
  ContextNode getContextNode(URL url, int offset) throws BadLocationException;
}
