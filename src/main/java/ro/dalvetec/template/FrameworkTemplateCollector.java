/*
 * Gathers templates from enabled document types that declare template locations and places them
 * under one hidden root category. getDocumentTypes picks the document types;
 * collectFrameworkTemplates scans each with a DocumentTypeTemplateScanner and, for remote document
 * types when the options carry the remote-templates flag, also asks a RemoteTemplateScanner. Empty
 * categories are dropped and the rest are combined by TemplateCategory.merge before being attached
 * to the root.
 */
package ro.dalvetec.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;

/**
 * Collects all possible templates from all FrameworkDescriptors
 * 
 */
public class FrameworkTemplateCollector {
  
  private static final Logger logger = LoggerFactory.getLogger(FrameworkTemplateCollector.class.getName());
  
  /**
   * options is a bit mask handed to each scanner and tested for the remote flag, and collector is
   * passed to every DocumentTypeTemplateScanner, so whatever a scanner hands it arrives before
   * empty categories are filtered out.
   */
  public TemplateCategory collectFrameworkTemplates(int options, TemplateConsumer<AbstractTemplate> collector) {
    List<TemplateCategory> categories = new ArrayList<>();
    for (DocumentTypePO docType : getDocumentTypes()) {
      categories.addAll(new DocumentTypeTemplateScanner(docType, options, collector).scanDocumentTemplates());
      if (isRemoteTemplateAllowed(options, docType)) {
        categories.addAll(collectRemoteTemplates(docType));
      }
    }

    // Filter empty categories
    categories.removeIf(TemplateCategory::isEmpty);

    // Merge categories
    List<TemplateCategory> mergedCategories = TemplateCategory.merge(categories);

    //Create the root category
    return new TemplateCategory.TemplateTreeBuilder()
        .setTitle("Framework_templates")
        .setVisible(false)
        .addChildren(mergedCategories)
        .build();
  }

  
  private Collection<? extends TemplateCategory> collectRemoteTemplates(DocumentTypePO docType) {
    // The cast holds because this is called only after isRemoteTemplateAllowed has confirmed the
    // RemoteDocumentTypePO type.
    RemoteDocumentTypePO remoteDocType = (RemoteDocumentTypePO) docType;
    return new RemoteTemplateScanner(remoteDocType).getTemplateCategories();
  }

  private boolean isRemoteTemplateAllowed(int options, DocumentTypePO docType) {
    // Both conditions must hold: with the remote flag set, a plain DocumentTypePO still yields
    // false, and a remote type yields false when the flag is clear.
    return (options & BuiltInTemplateManager.SHOW_REMOTE_TEMPLATES) != 0 && docType instanceof RemoteDocumentTypePO;
  }

  /**
   * Get the list of document types from framework descriptors that have 
   * templates defined in them
   * 
   * @return The list of document types
   */
  protected List<DocumentTypePO> getDocumentTypes() {
    List<DocumentTypePO> supportedDocTypes = new ArrayList<DocumentTypePO>();
    
    DocumentTypeRepository docTypeRepository = DocumentTypeRepository.getInstance();
    DocumentTypePO[] allDocTypes = docTypeRepository.getDocumentEnabledTypeDescriptors();
    
    // Shared between the checks of all document types
    Set detectedFwkURL = new HashSet<>();
    
    for (int i = 0; i < allDocTypes.length; i++) {
      DocumentTypePO docType = allDocTypes[i];
      // Document types for which the check says to skip are dropped before their template
      // locations are even read.
      if (DocumentTypeRepository.shouldSkipAddingTemplatesFromDocumentType(docType, detectedFwkURL)) {
        continue;
      }
      String[] templatesLocations = docType.getTemplatesLocations();
      // A null or empty locations array means the type has no templates, so it is left out of the
      // scan.
      if (templatesLocations != null && templatesLocations.length > 0) {
        supportedDocTypes.add(docType);
      }
    }
    return supportedDocTypes;
  }
}
