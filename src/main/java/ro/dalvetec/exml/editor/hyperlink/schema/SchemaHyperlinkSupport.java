/*
 * Finds the schema association in the document. When the offset falls inside it and a schema
 * location is known, it returns a link over the association's range that points at that location;
 * otherwise it returns null.
 */
package ro.dalvetec.exml.editor.hyperlink.schema;

import java.net.URL;

import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.document.SyntaxDocumentProvider;
import ro.dalvetec.exml.editor.jsonanchor.schema.SchemaAssociationUtil;
import ro.dalvetec.xml.HyperlinkInfo;

/**
 * Finds the link to the schema of a structured document: the value of its schema association.
 */
public class SchemaHyperlinkSupport {

  /** The schema of the document. */
  protected final SchemaManagerProvider schemaManagerProvider;

  /**
   * Constructor.
   *
   * @param schemaManagerProvider The schema of the document.
   */
  public SchemaHyperlinkSupport(SchemaManagerProvider schemaManagerProvider) {
    this.schemaManagerProvider = schemaManagerProvider;
  }

  /**
   * @param provider Gives the document.
   * @param offset An offset.
   * @return The link at the offset, <code>null</code> when there is none.
   */
  public HyperlinkInfo findHyperlink(SyntaxDocumentProvider provider, int offset) {
    HyperlinkInfo info = null;
    if (schemaManagerProvider != null) {
      // The result holds the association's start offset and length; a start of -1 means none was
      // found.
      int[] association = SchemaAssociationUtil.findSchemaAssociation(provider.getSyntaxDocument());
      // Both ends are inclusive: start 10 and length 5 match offsets 10 to 15, so a caret right
      // after the association still finds it.
      if (association[0] != -1 && association[1] > 0
          && offset >= association[0] && offset <= association[0] + association[1]) {
        URL target = schemaManagerProvider.getSchemaLocation();
        if (target != null) {
          info = new HyperlinkInfo(association[0], association[1], target);
        }
      }
    }
    return info;
  }
}
