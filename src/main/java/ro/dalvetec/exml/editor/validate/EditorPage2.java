package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.List;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.concurrent.TimeoutSemaphore;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.project.schema.ExternalSchemaChooser;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * An editor page as the validation sees it: its content, its scanners and where the results go.
 */
public interface EditorPage2 extends ro.dalvetec.exml.editor.EditorPage2, Descriptor {

  /**
   * @return The location of the edited document.
   */
  URL getEditorLocation();

  /**
   * @return The content type.
   */
  String getContentType();

  /**
   * @return <code>true</code> if the content differs from the saved one.
   */
  boolean isModified();

  /**
   * @return <code>true</code> if the document was never saved.
   */
  boolean isNewDocument();

  /**
   * @return The time stamp of the document when loaded or last saved.
   */
  long getModificationTimeStamp();

  /**
   * @return A reader over the content.
   */
  NonCloseableReader createReader();

  /**
   * @return The readers over the content for validation (the whole document and its parts).
   */
  ReaderHolder[] createReadersForValidation();

  /**
   * @return The semaphore taken while an operation (validation, save) runs.
   */
  TimeoutSemaphore getOperationInProgressSemaphore();

  /**
   * @param status The status shown for the page.
   */
  void setStatus(EditorStatus status);

  /**
   * Shows the problems found.
   *
   * @param errors The problems.
   * @param filterType Which problems are shown.
   * @param status The result status.
   * @param validationType The validation level.
   */
  void updateErrors(List<DocumentPositionedInfo> errors, int filterType, int status, int validationType);

  /**
   * Lets the page adjust a problem before it is shown (for example map it to its own offsets).
   *
   * @param dpi The problem.
   */
  void customizeDPI(DocumentPositionedInfo dpi);

  /**
   * @return The default scanner of the page.
   */
  ErrorScanner getErrorScanner();

  /**
   * @param schemas The schemas to validate against, <code>null</code> for the detected ones.
   * @param systemID The system ID of the document, <code>null</code> for the editor location.
   * @param extensions The extension jars of the engine.
   *
   * @return A scanner.
   */
  ErrorScanner getErrorScanner(SchemaDescriptor[] schemas, String systemID, String[] extensions);

  /**
   * @return The name of the engine the page validates with by default.
   */
  String getDefaultValidationEngine();

  /**
   * @return <code>true</code> if the page can check only the well-formedness.
   */
  boolean isWellFormedCheckSupported();

  /**
   * @return The document type provider, <code>null</code> if none.
   */
  DocumentTypeProvider getDocumentTypeProvider();

  /**
   * @return The dialog choosing an external schema.
   */
  ExternalSchemaChooser getExternalSchemaChooserDialog();

  /**
   * @return The provider of the key scope contexts (DITA), <code>null</code> if none.
   */
  Object getKeyScopeContextProviderManager();

  /**
   * Saves the document before an external engine reads it from disk.
   *
   * @param engineType The engine.
   * @param forceSave <code>true</code> to save without asking.
   *
   * @return <code>true</code> if the validation can go on.
   */
  boolean saveBeforeExternalValidation(String engineType, boolean forceSave);
}
