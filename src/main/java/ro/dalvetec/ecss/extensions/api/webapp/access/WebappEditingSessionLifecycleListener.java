package ro.dalvetec.ecss.extensions.api.webapp.access;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Told when editing sessions start and end. The methods do nothing by default.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public abstract class WebappEditingSessionLifecycleListener {
  /**
   * @param sessionId The editing session id.
   * @param documentModel The document being edited.
   */
  public void editingSessionStarted(String sessionId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }

  /**
   * @param sessionId The editing session id.
   * @param documentModel The document that was edited.
   */
  public void editingSessionClosed(String sessionId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }
}
