/*
 * Creates the editing model for a document only after checking that its root is a DITA map; any
 * other document makes model creation fail with AuthorModelInitializationException, whose message
 * carries the system id.
 */
package ro.dalvetec.ecss.webapp.ditamap;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.InternalDocumentBuilderBase;
import ro.dalvetec.ecss.webapp.AuthorModelInitializationException;

/**
 * Builds the editing model of a DITA map for the web author's DITA Maps Manager. Only a map (a
 * root element named map, or one whose class attribute holds " map/map ") can have it.
 */
public class InternalDITAMapDocumentBuilder extends InternalDocumentBuilderBase {
  @Override
  protected AuthorDocumentModel createModel(AuthorDocumentControllerImpl controller)
      throws AuthorModelInitializationException {
    AuthorElement root = controller.getDocument().getRootElement();
    // Because && binds tighter than ||, the class test is one alternative to the local name: a
    // class value of "- map/map " qualifies, "map/map" without the surrounding spaces does not,
    // and a null root always fails.
    boolean isMap = root != null && ("map".equals(root.getLocalName()) || root.getAttribute("class") != null
        && root.getAttribute("class").getValue() != null && root.getAttribute("class").getValue().contains(" map/map "));
    if (!isMap) {
      throw new AuthorModelInitializationException("Not a DITA map: " + systemId);
    }
    return new DITAMapDocumentModel(controller, systemId, contentEtag, sessionAttributes);
  }
}
