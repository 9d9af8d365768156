/*
 * Single shared instance that gathers transformation scenarios from two sources: the global ones
 * stored in the options under SCENARIOS_KEY, and those declared by document types. getScenarios
 * filters both by type, lists global scenarios first, and tags each document type scenario with
 * its type's ID and name before returning it. setGlobalScenarios replaces the stored global list.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.PersistentObject;

/**
 * Gives the transformation scenarios: the global ones kept in the options and the ones of the
 * document types.
 */
public final class ScenarioManager {

  /**
   * The options key of the global transformation scenarios.
   */
  public static final String SCENARIOS_KEY = "transformation.scenarios";

  /**
   * The instance.
   */
  private static final ScenarioManager INSTANCE = new ScenarioManager();

  private ScenarioManager() {
  }

  /**
   * @return The instance.
   */
  public static ScenarioManager getInstance() {
    return INSTANCE;
  }

  /**
   * @param documentTypes The document types whose scenarios are added after the global ones,
   *        <code>null</code> for all the registered document types.
   * @param types The scenario types wanted.
   * @return The global scenarios of those types, then the document type scenarios of those types
   *         (marked as coming from their document type).
   */
  public BaseScenario[] getScenarios(DocumentTypePO[] documentTypes, String[] types) {
    // types must not be null. Matching uses equals on the type strings, so "XSL" does not match
    // "xsl".
    List<String> wanted = Arrays.asList(types);
    List<BaseScenario> result = new ArrayList<>();
    // Global scenarios come first, in their stored order, and null entries are skipped.
    for (BaseScenario scenario : getGlobalScenarios()) {
      if (scenario != null && wanted.contains(scenario.getType())) {
        result.add(scenario);
      }
    }
    // A null argument means every registered document type, while an empty array means none, which
    // gives only global scenarios.
    DocumentTypePO[] docTypes = documentTypes != null ? documentTypes
        : DocumentTypeRepository.getInstance().getDocumentTypeDescriptors();
    if (docTypes != null) {
      for (DocumentTypePO docType : docTypes) {
        Scenario[] scenarios = docType.getScenarios();
        if (scenarios != null) {
          for (Scenario scenario : scenarios) {
            if (scenario != null && wanted.contains(scenario.getType())) {
              // These setters act on the objects returned by the document type, and no copy is
              // made here.
              scenario.setFromDoctype(true);
              scenario.setDocumentTypeID(docType.getId());
              scenario.setDocumentTypeName(docType.getName());
              result.add(scenario);
            }
          }
        }
      }
    }
    return result.toArray(new BaseScenario[0]);
  }

  /**
   * @return The global scenarios kept in the options.
   */
  public BaseScenario[] getGlobalScenarios() {
    // Stored entries that are not BaseScenario instances are skipped, and a null result gives an
    // empty array.
    PersistentObject[] stored = Options.getInstance().getObjectArrayProperty(SCENARIOS_KEY, Scenario.class);
    List<BaseScenario> result = new ArrayList<>();
    if (stored != null) {
      for (PersistentObject po : stored) {
        if (po instanceof BaseScenario) {
          result.add((BaseScenario) po);
        }
      }
    }
    return result.toArray(new BaseScenario[0]);
  }

  /**
   * @param scenarios The global scenarios to keep in the options.
   */
  public void setGlobalScenarios(BaseScenario[] scenarios) {
    // The whole array replaces whatever was stored under the key.
    Options.getInstance().setObjectArrayProperty(SCENARIOS_KEY, scenarios);
  }
}
