/*
 * Holds one process-wide registry that maps each document, keyed by the text of its URL, to the
 * scenario name and schemas chosen for it. Callers reach it through getInstance and register
 * scenario listeners and document type providers. associate updates the map under a lock, then
 * tells the matching listeners and re-initializes every registered provider. getAssociation reads
 * the map under the same lock, so readers and writers on different threads never see the map
 * half-updated.
 */
package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.scenario.ScenarioListener;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;

/**
 * Keeps the validation scenarios associated with documents and tells the listeners of a document
 * when its scenarios change.
 */
public class ScenarioManager {

  /** The instance. */
  private static final ScenarioManager INSTANCE = new ScenarioManager();

  /** The listeners. */
  private final List<ScenarioListener> listeners = new CopyOnWriteArrayList<ScenarioListener>();

  /** The document type providers, initialized again when a scenario changes. */
  private final List<DocumentTypeProvider> providers = new CopyOnWriteArrayList<DocumentTypeProvider>();

  /** The scenario associated with each document. */
  private final Map<String, Association> associations = new HashMap<String, Association>();

  /**
   * A validation scenario associated with a document.
   */
  public static class Association {
    /** The scenario name. */
    private final String scenarioName;
    /** The schemas of the scenario. */
    private final SchemaDescriptor[] schemas;
    /** The default (built-in) schemas, may be <code>null</code>. */
    private final List<SchemaDescriptor> defaultSchemas;

    /**
     * Constructor.
     *
     * @param scenarioName The scenario name.
     * @param schemas The schemas of the scenario.
     * @param defaultSchemas The default schemas, may be <code>null</code>.
     */
    public Association(String scenarioName, SchemaDescriptor[] schemas, List<SchemaDescriptor> defaultSchemas) {
      // The schemas array and the default list are stored as given, so the caller and this
      // association share them.
      this.scenarioName = scenarioName;
      this.schemas = schemas;
      this.defaultSchemas = defaultSchemas;
    }

    /**
     * @return The scenario name.
     */
    public String getScenarioName() {
      return scenarioName;
    }

    /**
     * @return The schemas of the scenario.
     */
    public SchemaDescriptor[] getSchemas() {
      return schemas;
    }

    /**
     * @return The default schemas, may be <code>null</code>.
     */
    public List<SchemaDescriptor> getDefaultSchemas() {
      return defaultSchemas;
    }
  }

  /**
   * Private constructor.
   */
  private ScenarioManager() {
  }

  /**
   * @return The instance.
   */
  public static ScenarioManager getInstance() {
    // Created eagerly when the class loads, so every caller gets the same registry and the same
    // listener lists.
    return INSTANCE;
  }

  /**
   * @param listener Told when the scenarios of its document change.
   */
  public void addListener(ScenarioListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener The listener to remove.
   */
  public void removeListener(ScenarioListener listener) {
    listeners.remove(listener);
  }

  /**
   * @param provider Initialized again when a scenario changes.
   */
  public void addListener(DocumentTypeProvider provider) {
    providers.add(provider);
  }

  /**
   * @param provider The provider to remove.
   */
  public void removeListener(DocumentTypeProvider provider) {
    providers.remove(provider);
  }

  /**
   * Associates a scenario with a document and tells its listeners.
   *
   * @param document The document.
   * @param scenario The scenario (for the listeners).
   * @param association The scenario name and schemas, <code>null</code> to remove the association.
   */
  public void associate(URL document, BaseScenario scenario, Association association) {
    // The HashMap is not thread-safe, so every read and write holds its monitor. Keys are the text
    // of the URL, so two URL objects with the same text share one entry. A null document throws a
    // NullPointerException here, before the map changes.
    synchronized (associations) {
      if (association != null) {
        associations.put(document.toExternalForm(), association);
      } else {
        associations.remove(document.toExternalForm());
      }
    }
    // Listeners are told outside the lock, so a listener may call getAssociation without waiting
    // on it. A listener whose monitored URL is null is told about every document. The others are
    // told only when the text matches, for example the same file:/a.xml.
    for (ScenarioListener l : listeners) {
      URL monitored = l.getMonitoredURL();
      if (monitored == null || monitored.toExternalForm().equals(document.toExternalForm())) {
        l.scenarioUpdated(scenario, (byte) 0);
      }
    }
    // Every provider is initialized again, whichever document changed.
    // DocumentTypeProvider.initialize forces a reload, so each provider's listeners are always
    // told, even when their document type is unchanged.
    for (DocumentTypeProvider p : providers) {
      p.initialize();
    }
  }

  /**
   * @param document A document.
   * @return The scenario associated with it, <code>null</code> for none.
   */
  public Association getAssociation(URL document) {
    synchronized (associations) {
      // A null document gives null instead of failing, unlike associate.
      return document != null ? associations.get(document.toExternalForm()) : null;
    }
  }
}
