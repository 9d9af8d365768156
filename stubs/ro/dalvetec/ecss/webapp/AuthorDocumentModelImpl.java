/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the editing model of a document opened in the web author, over the engine's document
 * controller stand-in. It gives the Author access of the document (read-only state, editing
 * session attributes), the review controller, and keeps the messages meant for the user of the
 * session until the web client takes them.
 */
package ro.dalvetec.ecss.webapp;

import ro.dalvetec.exml.view.graphics.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorUtilAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;
import ro.dalvetec.ecss.webapp.review.ReviewControllerImpl;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * The editing model of one document.
 */
public class AuthorDocumentModelImpl extends AuthorDocumentModel implements WebappMessageSink {

  private final AuthorDocumentControllerImpl controller;
  private final URL systemId;
  private final ETagDataRecord contentEtag;
  private final Map<String, ?> sessionAttributes;
  private final EditingSessionContext editingContext = new EditingSessionContext();
  private final List<WebappMessage> pendingMessages = new ArrayList<WebappMessage>();
  private final EditorAccess editorAccess = new EditorAccess();
  private final ReviewController reviewController;
  private final AuthorAccess authorAccess = new AuthorAccess() {
    @Override
    public AuthorDocumentController getDocumentController() {
      return controller;
    }

    @Override
    public AuthorEditorAccess getEditorAccess() {
      return editorAccess;
    }

    @Override
    public AuthorUtilAccess getUtilAccess() {
      return null;
    }

    @Override
    public AuthorResourceBundle getAuthorResourceBundle() {
      return null;
    }
  };

  /**
   * @param controller The document controller.
   * @param systemId The location of the document.
   * @param contentEtag The validators of the loaded version.
   * @param sessionAttributes The attributes of the editing session.
   */
  public AuthorDocumentModelImpl(AuthorDocumentControllerImpl controller, URL systemId, ETagDataRecord contentEtag,
      Map<String, ?> sessionAttributes) {
    this.controller = controller;
    this.systemId = systemId;
    this.contentEtag = contentEtag;
    this.sessionAttributes = sessionAttributes;
    this.reviewController = new ReviewControllerImpl(controller, this);
  }

  @Override
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  @Override
  public DocumentTypeProvider getDocTypeProvider() {
    return null;
  }

  @Override
  public ReviewController getReviewController() {
    return reviewController;
  }

  /**
   * @return The document controller.
   */
  public AuthorDocumentControllerImpl getDocumentController() {
    return controller;
  }

  /**
   * @return The location of the document.
   */
  public URL getSystemId() {
    return systemId;
  }

  /**
   * @return The validators of the loaded version.
   */
  public ETagDataRecord getContentEtag() {
    return contentEtag;
  }

  /**
   * @return The attributes of the editing session.
   */
  public Map<String, ?> getSessionAttributes() {
    return sessionAttributes;
  }

  @Override
  public synchronized void showMessage(WebappMessage message) {
    pendingMessages.add(message);
  }

  /**
   * @return The messages for the user not yet taken by the web client; they are taken now.
   */
  public synchronized List<WebappMessage> takeMessages() {
    List<WebappMessage> messages = new ArrayList<WebappMessage>(pendingMessages);
    pendingMessages.clear();
    return messages;
  }

  /**
   * @return <code>true</code> if the document may not be changed.
   */
  public boolean isReadOnly() {
    return editorAccess.readOnlyReason != null;
  }

  /**
   * @return Why the document may not be changed, <code>null</code> if it may.
   */
  public ReadOnlyReason getReadOnlyReason() {
    return editorAccess.readOnlyReason;
  }

  /**
   * The editor access of the document: no view, so no caret or selection.
   */
  private final class EditorAccess implements AuthorEditorAccess {
    private volatile ReadOnlyReason readOnlyReason;

    @Override
    public int getCaretOffset() {
      return 0;
    }

    @Override
    public boolean hasSelection() {
      return false;
    }

    @Override
    public int getSelectionStart() {
      return 0;
    }

    @Override
    public int getSelectionEnd() {
      return 0;
    }

    @Override
    public String getSelectedText() {
      return "";
    }

    @Override
    public void deleteSelection() {
      // Nothing is selected.
    }

    @Override
    public void select(int start, int end) {
      controller.selectRange(start, end);
    }

    @Override
    public AuthorSelectionModel getAuthorSelectionModel() {
      return null;
    }

    @Override
    public ro.dalvetec.ecss.css.Styles getStyles(AuthorNode node) {
      return null;
    }

    @Override
    public URL getEditorLocation() {
      return systemId;
    }

    @Override
    public ro.dalvetec.exml.workspace.api.editor.documenttype.DocumentTypeInformation getDocumentTypeInformation() {
      return null;
    }

    @Override
    public EditingSessionContext getEditingContext() {
      return editingContext;
    }

    @Override
    public void setReadOnly(ReadOnlyReason reason) {
      readOnlyReason = reason;
    }

    @Override
    public int viewToModelOffset(int x, int y) {
      return 0;
    }

    @Override
    public Rectangle modelToViewRectangle(int offset) throws BadLocationException {
      throw new BadLocationException("No view of the document", offset);
    }
  }
}
