/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the serializer of an engine document back to XML. Without the engine no document is ever
 * loaded, so there is nothing to serialize.
 */
package ro.dalvetec.ecss.dom.builder;

import java.io.Reader;

import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.exml.editor.indent.IndentOptions;

/**
 * Serializes an Author document.
 */
public final class DocumentSerializer {

  private DocumentSerializer() {
  }

  /**
   * @param document The document.
   * @param indentOptions The indentation.
   * @param keepChanges <code>true</code> to keep the tracked changes.
   * @param keepComments <code>true</code> to keep the comments.
   * @return A reader over the XML of the document.
   */
  public static Reader createReader(AuthorDomDocument document, IndentOptions indentOptions, boolean keepChanges,
      boolean keepComments) {
    throw new UnsupportedOperationException("The Author engine is not present.");
  }
}
