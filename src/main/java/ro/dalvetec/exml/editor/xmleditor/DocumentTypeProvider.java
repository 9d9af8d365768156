/*
 * Tracks the detected document type and schemas of one document. reloadSchema runs a new detection
 * and publishes the result through a volatile field. It then rebuilds the content completion
 * manager from the first schema and tells listeners when the document type ID changed, or always
 * when forced. ScenarioManager calls initialize on every registered provider when a scenario
 * changes, which forces a reload. The extensions, the completion manager and the found document
 * types are set from outside. dispose clears the listeners and the detected state.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.contentcompletion.xml.GrammarLoaderImpl;
import ro.dalvetec.contentcompletion.xml.XmlCompletionManager;
import ro.dalvetec.contentcompletion.xml.dtd.DtdGrammarSource;
import ro.dalvetec.contentcompletion.xml.relaxng.RelaxNGSchemaReader;
import ro.dalvetec.contentcompletion.xml.relaxng.RelaxNgCompactGrammarSource;
import ro.dalvetec.contentcompletion.xml.schema.XmlSchemaCompletion;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.exml.editor.DocumentTypeInfo;
import ro.dalvetec.exml.editor.DocumentTypeInformation;
import ro.dalvetec.exml.editor.SchemaDetector;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Knows the document type (framework) and the schemas of one edited document, detects them
 * again on request, and tells its listeners when the document type changes.
 */
public class DocumentTypeProvider {

  /**
   * The edited document.
   */
  private final Descriptor descriptor;

  /**
   * The listeners.
   */
  private final List<DocumentTypeChangeListener> listeners = new CopyOnWriteArrayList<DocumentTypeChangeListener>();

  /**
   * The document type and the schemas, <code>null</code> before the first detection.
   */
  private volatile DocumentTypeInfo documentTypeInfo;

  /**
   * The extensions of the document type, <code>null</code> if none.
   */
  private ExtensionsBundle extensionsBundle;

  /**
   * The content completion (schema) manager, <code>null</code> if none.
   */
  private CompletionHandler schemaManager;

  /**
   * The document types the last validation found in the document.
   */
  private Set<String> documentTypes = Collections.emptySet();

  /**
   * Constructor.
   *
   * @param descriptor The edited document.
   */
  public DocumentTypeProvider(Descriptor descriptor) {
    this.descriptor = descriptor;
  }

  /**
   * Detects the document type and the schemas for the first time.
   */
  public void initialize() {
    // Forced, so listeners are told even on the first detection and after every scenario change.
    reloadSchema(true);
  }

  /**
   * Detects the document type and the schemas again. The listeners are told when the document
   * type changed, or always when forced.
   *
   * @param force <code>true</code> to tell the listeners even if the document type is the same.
   */
  public void reloadSchema(boolean force) {
    // A new detector is used for each reload, so no results carry over from a previous detection.
    SchemaDetector detector = new SchemaDetector();
    detector.detect(descriptor);
    // The previous type is read before the field is overwritten, so the change check below can
    // compare the old and new types.
    DocumentTypePO previous = documentTypeInfo != null ? documentTypeInfo.getDocumentType() : null;
    DocumentTypeInfo info = new DocumentTypeInfo(detector.getDocumentType(), detector.getSchemaDescriptors());
    // Published before the listeners run, so a listener that calls getDocumentTypeInfo sees the
    // new result.
    documentTypeInfo = info;
    // The schema manager (content completion) loads the grammar of the first schema detected.
    SchemaDescriptor[] schemas = detector.getSchemaDescriptors();
    // -1 stands for no schema. It matches none of the cases below, so no grammar source is made.
    int type = schemas != null && schemas.length > 0 ? schemas[0].getType() : -1;
    // Types 1 to 4 pick DtdGrammarSource, XmlSchemaCompletion, RelaxNGSchemaReader and
    // RelaxNgCompactGrammarSource. Any other type gives null.
    CompletionHandler source = type == 1 ? new DtdGrammarSource() : type == 2 ? new XmlSchemaCompletion()
        : type == 3 ? new RelaxNGSchemaReader() : type == 4 ? new RelaxNgCompactGrammarSource() : null;
    // When no source was chosen or the document has no editor location, schemaManager is left as
    // it was. The manager from an earlier reload therefore stays in place.
    if (source != null && descriptor.getEditorLocation() != null) {
      GrammarLoaderImpl grammar = new GrammarLoaderImpl(source, true);
      // Only the locations of the first schema descriptor are loaded. They are resolved against
      // the editor location of the document.
      grammar.loadGrammars(schemas[0].locations, null, descriptor.getEditorLocation().toString(), null);
      schemaManager = new XmlCompletionManager(grammar);
    }
    // IDs are compared with nulls allowed. For example, going from ID "A" to no document type
    // counts as a change, while going from null to null does not.
    boolean changed = !Objects.equals(previous != null ? previous.getId() : null,
        info.getDocumentType() != null ? info.getDocumentType().getId() : null);
    if (changed || force) {
      // One timestamp is taken, so every listener receives the same time for this change.
      long now = System.currentTimeMillis();
      for (DocumentTypeChangeListener listener : listeners) {
        // Passes the current extensionsBundle field, which detection never sets, so listeners get
        // whatever setExtensionsBundle last stored.
        listener.documentTypeChanged(info.getDocumentType(), extensionsBundle, now);
      }
    }
  }

  /**
   * The document types the editor can use beside the ones of the application.
   */
  private final DocumentTypeSupport documentTypeSupport = new DocumentTypeSupport();

  /**
   * @return The document types the editor can use beside the ones of the application.
   */
  public DocumentTypeSupport getDocumentTypeSupport() {
    return documentTypeSupport;
  }

  /**
   * @return The document type and the schemas, <code>null</code> before the first detection.
   */
  public DocumentTypeInfo getDocumentTypeInfo() {
    return documentTypeInfo;
  }

  /**
   * @return The document type as the pages see it, <code>null</code> if the document matches none.
   */
  public DocumentTypeInformation getDocumentTypeInformation() {
    // The volatile field is read once, so the null check and the later use see the same object
    // even while another thread reloads.
    DocumentTypeInfo info = documentTypeInfo;
    final DocumentTypePO type = info != null ? info.getDocumentType() : null;
    if (type == null) {
      return null;
    }
    // The ID and name come from the type captured above. getExtensionsBundle reads the field each
    // time it is called, so it reflects later calls to setExtensionsBundle.
    return new DocumentTypeInformation() {
      @Override
      public String getID() {
        return type.getId();
      }

      @Override
      public String getName() {
        return type.getName();
      }

      @Override
      public ExtensionsBundle getExtensionsBundle() {
        return extensionsBundle;
      }
    };
  }

  /**
   * @param extensionsBundle The extensions of the document type, <code>null</code> if none.
   */
  public void setExtensionsBundle(ExtensionsBundle extensionsBundle) {
    this.extensionsBundle = extensionsBundle;
  }

  /**
   * @return The content completion (schema) manager, <code>null</code> if none.
   */
  public CompletionHandler getSchemaManager() {
    return schemaManager;
  }

  /**
   * @param schemaManager The content completion (schema) manager.
   */
  public void setSchemaManager(CompletionHandler schemaManager) {
    this.schemaManager = schemaManager;
  }

  /**
   * @param documentTypes The document types the last validation found in the document,
   * <code>null</code> for none.
   */
  public void setDocumentTypes(Set<String> documentTypes) {
    // Null is stored as an empty set, so getDocumentTypes never returns null.
    this.documentTypes = documentTypes != null ? documentTypes : Collections.<String>emptySet();
  }

  /**
   * @return The document types the last validation found in the document.
   */
  public Set<String> getDocumentTypes() {
    return documentTypes;
  }

  /**
   * @param listener Told when the document type changes.
   */
  public void addChangeListener(DocumentTypeChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public void removeChangeListener(DocumentTypeChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Forgets the listeners and what was detected.
   */
  public void dispose() {
    // After dispose, getDocumentTypeInfo and getSchemaManager return null until reloadSchema runs
    // again. The descriptor and the extensions bundle are kept.
    listeners.clear();
    documentTypeInfo = null;
    schemaManager = null;
  }
}
