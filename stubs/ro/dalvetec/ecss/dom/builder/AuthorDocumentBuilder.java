/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: builds the document model of a document with its CSS; without the engine it builds an empty model for the system ID.
 */
package ro.dalvetec.ecss.dom.builder;

import java.io.Reader;

import ro.dalvetec.ecss.css.CSSDatabase;
import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.xml.parser.ParserOptions;

/**
 * Builds document models.
 */
public class AuthorDocumentBuilder {

  /**
   * Utility class.
   */
  private AuthorDocumentBuilder() {
  }

  /**
   * @param reader The document.
   * @param systemID Its system ID.
   * @param cssDatabase Its styles.
   * @param resolver The entity resolver, may be <code>null</code>.
   * @param options The parser options.
   * @param listener Receives the build progress, may be <code>null</code>.
   * @param validate <code>true</code> to validate.
   * @param schema The schema, may be <code>null</code>.
   * @param keepLines <code>true</code> to keep the source lines.
   * @return The model.
   */
  public static DocumentModel build(Reader reader, String systemID, CSSDatabase cssDatabase, Object resolver,
      ParserOptions options, Object listener, boolean validate, Object schema, boolean keepLines) {
    return new DocumentModel(systemID);
  }
}
