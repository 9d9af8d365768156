package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.webapp.doctype.DocumentTypeInfoImpl;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.Options;

/**
 * Manages the {@link DocumentTypeInfo document type info objects}
 * to be used in the repository plugin
 * <br>
 *  <b>Usage:</b>
 * <pre>
 *   DocumentTypeInfoRepository.getInstance().getAllDocumentTypeInfos();
 * </pre>
 * <br>
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class DocumentTypeInfoRepository {
  /**
   * The instance.
   */
  private static DocumentTypeInfoRepository instance = new DocumentTypeInfoRepository();

  /**
   * Gets the instance of the {@link DocumentTypeInfoRepository}.
   * 
   * @return the instance.
   */
  public static synchronized DocumentTypeInfoRepository getInstance() {
    // Synchronized together with setInstance, so a replacement instance is seen by other threads.
    // After setInstance(null), this returns null.
    return instance;
  }

  /**
   * The {@link DocumentTypeInfoRepository} particular implementation.
   * The {@link DocumentTypeInfoRepository} is a singleton. You can call
   * this method if you want to replace the DocumentTypeInfoRepository with your own version.
   * 
   * @param instance The document type repository.
   */
  public static synchronized void setInstance(DocumentTypeInfoRepository instance) {
    DocumentTypeInfoRepository.instance = instance;
  }

  /**
   * Loads the documentation types
   * @param appId the id of the application
   * 
   * @return the document type information
   */
  public DocumentTypeInfo getDocumentTypeInfo(String appId) {
    DocumentTypeRepository repo = DocumentTypeRepository.getInstance();
    DocumentTypePO docType = repo.getDocumentTypeDescriptor(appId);
    if (docType != null) {
      // Each call wraps the descriptor in a new info object; an unknown ID gives null.
      return new DocumentTypeInfoImpl(docType);
    }
    return null;
  }
  
  /**
   * Get all the document type info objects.
   * 
   * @return the document type information
   */
  public List<DocumentTypeInfo> getAllDocumentTypeInfos() {
    DocumentTypeRepository repo = DocumentTypeRepository.getInstance();
    DocumentTypePO[] docTypes = repo.getDocumentTypeDescriptors();
    // A new list is built on each call, one entry per descriptor in repository order; an empty
    // repository gives an empty list.
    List<DocumentTypeInfo> infos = new ArrayList<>();
    for (DocumentTypePO documentTypePO : docTypes) {
      infos.add(new DocumentTypeInfoImpl(documentTypePO));
    }
    return infos;
  }

  /**
   * Return the list with the error document types 
   */
  public List<String> getErrorDocumentTypes() {
    Options instance = Options.getInstance();
    // Force the load of the options
    instance.getObject(null, null);
    // Each URL is turned into its description, so the list holds display text rather than URLs.
    return instance.getFrameworksOptionsHandler().getErrorFrameworkURLs().stream()
        .map(URLUtil::getDescription)
        .collect(Collectors.toList());
  }
  
  /**
   * Remove the bad configuration from the list with invalid document types 
   * 
   * @param f The bad configuration.
   */
  public void removeErrorDocumentType(File f) {
    Options.getInstance().getFrameworksOptionsHandler().removeErrorFramework(f);
  }
}
