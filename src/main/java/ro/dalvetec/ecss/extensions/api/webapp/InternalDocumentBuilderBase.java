/*
 * Collects the inputs of a document model through chained setters and then builds it. build checks
 * that model support is active and that a location and content were set, loads them into a
 * controller and hands that controller to the subclass to wrap. Optional inputs start at empty or
 * not-captured defaults, and their setters turn null back into those defaults, so subclasses never
 * see null for them. The builder keeps its inputs after build.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.webapp.AuthorModelInitializationException;
import ro.dalvetec.ecss.webapp.DocumentModelInitializer;

/**
 * Builds the editing model of a document from its location, content, styles, session attributes
 * and the validators of the loaded version. Subclasses make the kind of model.
 */
public abstract class InternalDocumentBuilderBase {
  /** The location of the document. */
  protected URL systemId;
  /** The attributes of the editing session. */
  protected Map<String, ?> sessionAttributes = Collections.emptyMap();
  /** The content of the document. */
  protected Reader content;
  /** The CSS URLs to style the document with. */
  protected List<?> cssURLs = Collections.emptyList();
  /** The validators of the loaded version. */
  protected ETagDataRecord contentEtag = ETagDataRecord.ETAG_DATA_NOT_CAPTURED;

  /**
   * @param systemId The location of the document.
   * @return This builder.
   */
  public InternalDocumentBuilderBase setSystemId(URL systemId) {
    this.systemId = systemId;
    return this;
  }

  /**
   * @param sessionAttrs The attributes of the editing session.
   * @return This builder.
   */
  public InternalDocumentBuilderBase setSessionAttributes(Map<String, ?> sessionAttrs) {
    // A null map becomes the empty map, so a subclass can pass sessionAttributes on without a null
    // check.
    this.sessionAttributes = sessionAttrs != null ? sessionAttrs : Collections.<String, Object>emptyMap();
    return this;
  }

  /**
   * @param content The content of the document.
   * @param cssURLList The CSS URLs to style it with.
   * @return This builder.
   */
  public InternalDocumentBuilderBase setContent(Reader content, List<?> cssURLList) {
    this.content = content;
    // The content is kept as given, even null, which build later rejects; only the CSS list falls
    // back to a default.
    this.cssURLs = cssURLList != null ? cssURLList : Collections.emptyList();
    return this;
  }

  /**
   * @param contentEtag The validators of the loaded version.
   * @return This builder.
   */
  public InternalDocumentBuilderBase setContentEtag(ETagDataRecord contentEtag) {
    // Null means the loaded version is unknown, and it is stored as ETAG_DATA_NOT_CAPTURED rather
    // than as null.
    this.contentEtag = contentEtag != null ? contentEtag : ETagDataRecord.ETAG_DATA_NOT_CAPTURED;
    return this;
  }

  /**
   * Builds the model.
   *
   * @return The model.
   * @throws IOException When the content cannot be read.
   * @throws SAXException When the content is not well-formed.
   * @throws AuthorModelInitializationException When the web author is not initialized or nothing
   *           was given to build from.
   */
  public AuthorDocumentModel build() throws IOException, SAXException, AuthorModelInitializationException {
    // This check runs first, so inactive model support fails even when the location and content
    // are also missing.
    if (!DocumentModelInitializer.isActive()) {
      throw new AuthorModelInitializationException("The document model support is not active.");
    }
    // Both are needed to load the controller, so if either is missing the build fails before a
    // controller is made.
    if (systemId == null || content == null) {
      throw new AuthorModelInitializationException("The location and the content of the document are needed.");
    }
    // The subclass only ever receives a controller built from the checked location and content.
    AuthorDocumentControllerImpl controller = new AuthorDocumentControllerImpl(systemId, content);
    return createModel(controller);
  }

  /**
   * @param controller The controller of the loaded document.
   * @return The model of the document.
   * @throws AuthorModelInitializationException When the document cannot have this kind of model.
   */
  protected abstract AuthorDocumentModel createModel(AuthorDocumentControllerImpl controller)
      throws AuthorModelInitializationException;
}
