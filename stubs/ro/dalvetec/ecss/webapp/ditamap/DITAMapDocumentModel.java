/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the editing model of a DITA map opened in the web author's DITA Maps Manager, the map
 * document model with its top-level topic references.
 */
package ro.dalvetec.ecss.webapp.ditamap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.webapp.AuthorDocumentModelImpl;

/**
 * The editing model of a DITA map.
 */
public class DITAMapDocumentModel extends AuthorDocumentModelImpl {
  /**
   * @param controller The document controller.
   * @param systemId The location of the map.
   * @param contentEtag The validators of the loaded version.
   * @param sessionAttributes The attributes of the editing session.
   */
  public DITAMapDocumentModel(AuthorDocumentControllerImpl controller, URL systemId, ETagDataRecord contentEtag,
      Map<String, ?> sessionAttributes) {
    super(controller, systemId, contentEtag, sessionAttributes);
  }

  /**
   * @return The elements directly under the root of the map.
   */
  public List<AuthorElement> getTopLevelReferences() {
    List<AuthorElement> refs = new ArrayList<AuthorElement>();
    AuthorElement root = getDocumentController().getDocument().getRootElement();
    if (root != null) {
      for (AuthorNode child : root.getContentNodes()) {
        if (child instanceof AuthorElement) {
          refs.add((AuthorElement) child);
        }
      }
    }
    return refs;
  }
}
