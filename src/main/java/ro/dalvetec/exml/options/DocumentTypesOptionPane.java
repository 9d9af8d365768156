/*
 * Shows the document type table in the preferences tree and builds its panel only when the page is
 * first asked for. initPage creates the panel and fills it from the repository after reloading it
 * from the options. OK writes the panel's types into the repository and stores them in the
 * options, Cancel reloads them, and Restore Defaults only refills the table. Every method except
 * savePreferences treats a null panel as a page never opened and does nothing.
 */
package ro.dalvetec.exml.options;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.options.frameworks2.DocumentTypesPanel;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Document Type Association": the table of the document types (frameworks)
 * with New, Edit, Duplicate, Extend, Delete and Enable/Disable all. The page works on copies of
 * the document types and writes them back through the document type repository on OK.
 */
public class DocumentTypesOptionPane extends OptionsTreeNode {
  /**
   * The key of the page.
   */
  public static final String KEY = "key.document.type.association.option.pane";

  /**
   * The document types table with its buttons, created when the page is first shown.
   */
  private DocumentTypesPanel panel;

  /**
   * Constructor.
   */
  public DocumentTypesOptionPane() {
    super(translator.getString("Document_Type_Association"), KEY);
  }

  /**
   * Callers always get a built and filled panel, because initPage runs before it is returned.
   */
  @Override
  public JComponent getEditorComponent() {
    initPage();
    return panel;
  }

  @Override
  public void initPage() {
    // Only the first call builds the panel, so later calls keep the unsaved edits in the table.
    if (panel == null) {
      panel = new DocumentTypesPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      // Reading comes after the assignment, since readPreferences skips its work while the panel
      // is null.
      readPreferences();
    }
  }

  @Override
  public boolean isPageInitialized() {
    return panel != null;
  }

  @Override
  public void applyChanges() {
    // A page never shown has nothing to save, and savePreferences does not check for a null panel
    // itself.
    if (panel != null) {
      savePreferences();
    }
  }

  @Override
  public void discardChanges() {
    readPreferences();
  }

  @Override
  protected void readPreferences() {
    if (panel != null) {
      DocumentTypeRepository repository = DocumentTypeRepository.getInstance();
      // The repository is reloaded from the options each time, so Cancel brings back the stored
      // types.
      repository.reload(options);
      panel.setDocumentTypes(repository.getClonedDocumentTypeDescriptors());
    }
  }

  @Override
  protected void savePreferences() {
    DocumentTypeRepository repository = DocumentTypeRepository.getInstance();
    // The repository is updated first, so the store call that follows writes the panel's types to
    // the options.
    repository.setDocumentTypeDescriptors(panel.getDocumentTypes());
    repository.store(options);
  }

  @Override
  public void restoreDefaultOptions() {
    if (panel != null) {
      // Only the table changes here; the defaults reach the repository and the options on the next
      // applyChanges.
      panel.setDocumentTypes(DocumentTypeRepository.getDocumentTypesForRestoreDefaults());
    }
  }

  @Override
  public String getHelpPageID() {
    return "document-type-association";
  }
}
