package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Important option keys used by factory to configure document contents generation.
 */
@API(type=APIType.NOT_EXTENDABLE, src=SourceType.PRIVATE)
public interface WebappAuthorDocumentFactoryConstants {
  /**
   * Session attribute key used to save the current editing context model.
   */
  public static final String EDITING_CONTEXT_MODEL_ATTR = "ro.dalvetec.ecss.webapp.o";
  /**
   * This option value can contain an instance of {@link ro.dalvetec.ecss.dom.ETagDataRecord} that 
   * describes an already captured document contents version.
   */
  public static final String ETAG_RECORD_LOADING_OPTION_KEY = "contentEtagRecord";
  /**
   * This option value can be set to <code>Boolean</code> to configure whether the
   * generated document contents send the ETag on save.
   */
  public static final String SEND_ETAG_ON_SAVE_LOADING_OPTION_KEY = "sendEtagOnSave";
  /**
   * This option value can be set to <code>Boolean</code> to indicate whether model for unbound documents should be load or not in
   * shared data document content generation.
   */
  public static final String LOAD_AUTHOR_MODEL_MODEL_FOR_UNBOUND_DOCS = "loadAuthorDocumentModelForUnboundDocs";
}
