/*
 * Picks the validation scenarios for a document in loadScenarios. The document type is detected
 * when the content is XML, and copies of that type's scenarios are made. If the document is
 * persistent and associated with scenario names, each name is looked up first among the global
 * scenarios from the options, then among the type copies. Otherwise all the type copies are used.
 * An empty result comes back as null.
 */
package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.document.Descriptor;
import ro.dalvetec.exml.editor.SchemaDetector;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.PersistentObject;

/**
 * Finds the validation scenarios that apply to a document: the ones associated with it (see
 * {@link ScenarioManager}), chosen among the global scenarios (options key
 * {@value #SCENARIOS_KEY}) and the ones of its document type; without an association, the
 * scenarios of its document type.
 */
public class ScenarioLoader {

  /**
   * The options key of the global validation scenarios.
   */
  public static final String SCENARIOS_KEY = "validation.scenarios";

  /**
   * Private constructor.
   */
  private ScenarioLoader() {
  }

  /**
   * @param url The document location.
   * @param document The document (its content decides its document type), may be <code>null</code>.
   * @param contentType The content type, <code>null</code> to take it from the document.
   * @param persistent <code>false</code> for a new or temporary document: only its document
   * type's scenarios apply, no association.
   * @param firstUse <code>true</code> on the first use for the document.
   * @return The scenarios, <code>null</code> if none applies (the document is then validated with
   * the default engine).
   */
  public static List<BaseScenario> loadScenarios(URL url, Descriptor document, String contentType,
      boolean persistent, boolean firstUse) {
    List<BaseScenario> result = new ArrayList<BaseScenario>();
    List<ValidationScenario> typeScenarios = new ArrayList<ValidationScenario>();
    DocumentTypePO documentType = null;
    // The content type given as a parameter wins over the document's own. Detection runs only when
    // that effective type is "text/xml".
    if (document != null && (contentType == null ? document.getContentType() : contentType) != null
        && "text/xml".equals(contentType == null ? document.getContentType() : contentType)) {
      SchemaDetector detector = new SchemaDetector();
      detector.detect(document);
      documentType = detector.getDocumentType();
    }
    if (documentType != null && documentType.getValidationScenarios() != null) {
      for (ValidationScenario scenario : documentType.getValidationScenarios()) {
        // The type's scenarios are cloned, so marking them as coming from the document type does
        // not change the stored ones.
        ValidationScenario copy = (ValidationScenario) scenario.clone();
        copy.setFromDoctype(true);
        copy.setDocumentTypeName(documentType.getName());
        typeScenarios.add(copy);
      }
    }
    // Documents that are not persistent never look up an association.
    ScenarioManager.Association association = persistent ? ScenarioManager.getInstance().getAssociation(url) : null;
    if (association != null && association.getScenarioName() != null) {
      // The names are split on commas with any surrounding spaces, and the LinkedHashSet drops
      // repeats but keeps the order. "A, B ,A" gives A then B.
      Set<String> names = new LinkedHashSet<String>(Arrays.asList(association.getScenarioName().split("\\s*,\\s*")));
      // Global scenarios come before the type copies, so when both have a name, the global one is
      // taken.
      List<ValidationScenario> candidates = new ArrayList<ValidationScenario>(getGlobalScenarios());
      candidates.addAll(typeScenarios);
      for (String name : names) {
        for (ValidationScenario candidate : candidates) {
          if (name.equals(candidate.getName())) {
            // Only the first match is kept for each name, and a name that matches nothing is
            // skipped. If no name matches, the result is empty and null is returned, without
            // falling back to the type scenarios.
            result.add(candidate);
            break;
          }
        }
      }
    } else {
      // An association with a null name list behaves like having no association.
      result.addAll(typeScenarios);
    }
    return result.isEmpty() ? null : result;
  }

  /**
   * @return The global validation scenarios.
   */
  public static List<ValidationScenario> getGlobalScenarios() {
    List<ValidationScenario> scenarios = new ArrayList<ValidationScenario>();
    // The stored objects are cast to ValidationScenario. When nothing is stored, the returned list
    // is empty, never null.
    PersistentObject[] stored = Options.getInstance().getObjectArrayProperty(SCENARIOS_KEY, ValidationScenario.class);
    if (stored != null) {
      for (PersistentObject scenario : stored) {
        scenarios.add((ValidationScenario) scenario);
      }
    }
    return scenarios;
  }
}
