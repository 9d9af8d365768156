package ro.dalvetec.exml.editor.xmleditor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.scenarios.lookup.ScenarioFinder;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ScenarioManager;
import ro.dalvetec.exml.workspace.api.editor.transformation.ITransformationScenarioInformation;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationFeedback;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationScenarioNotFoundException;

/**
 * Runs transformation scenarios exposed by the API.
 */
public class ScenarioTransformer {
  
  /**
   * @param host               Host editor for the scenarios.
   * @param scenarioNames      Names of the scenarios to run. Cannot be {@code null}.
   * @param transformFeedback  Feedback callback.
   * 
   * @throws TransformationScenarioNotFoundException  If a scenario with one of the given names is not found.
   */
  public static void runScenarios(
      TransformationHost host, String[] scenarioNames, TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    // Null parameters mean the found scenarios run as they are, without being cloned.
    runNamedScenarios(host, scenarioNames, null, transformFeedback);
  }
  
  /**
   * @param host                Host editor for the scenarios.
   * @param scenarioName        Name of the scenario to run. Cannot be {@code null}.
   * @param parameters          Custom parameters to be passed to the scenario or {@code null}.
   * @param transformFeedback   Feedback callback.
   * 
   * @throws TransformationScenarioNotFoundException  If a scenario with the given name is not found.
   */
  public static void runScenario(
      TransformationHost host, String scenarioName, Map<String, String> parameters, TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    runNamedScenarios(host, new String[] {scenarioName}, parameters, transformFeedback);
  }
  
  /**
   * Launch all scenarios that are available for the host.
   * @param host               Host editor for the scenarios.
   * @param parameters         Custom parameters to be passed to the scenario or {@code null}.
   * @param transformFeedback  Feedback callback.
   * @throws TransformationScenarioNotFoundException If no scenario is available.
   */
  public static void runDefaultScenarios(
      TransformationHost host, Map<String, String> parameters, TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    List<BaseScenario> scenarios = loadScenarios(host);
    
    // When nothing is loaded, the exception reports the name "<default>".
    if(scenarios.isEmpty()) {
      throw new TransformationScenarioNotFoundException("<default>");
    }
    runScenarioList(host, scenarios, parameters, transformFeedback);
  }

  /**
   * Collect URL of main result and secondary results.
   */
  private static List<URL> collectScenarioUrls(
      TransformationAssistant assistant, BaseScenario scenario) {
    // A linked set keeps first-seen order and drops duplicate URLs. Result files come first and
    // the main result last. The list is empty when there is no assistant or the scenario is not a
    // Scenario.
    LinkedHashSet<URL> urls = new LinkedHashSet<URL>();
    if (assistant == null || !(scenario instanceof Scenario)) {
      return new ArrayList<URL>(urls);
    }
    
    Scenario transformationScenario = (Scenario) scenario;
    List<File> secondaryFiles = assistant.getResultFiles(transformationScenario);
    if (secondaryFiles != null) {
      for (File file : secondaryFiles) {
        addFileUrl(urls, file);
      }
    }

    String exml = transformationScenario.getLocationToOpenInBrowserURL();
    // A blank location is ignored. A location that fails to resolve is skipped, and the URLs
    // already collected are kept.
    if (exml != null && !exml.trim().isEmpty()) {
      try {
        addFileUrl(urls, assistant.resolveFile(exml));
      } catch (IOException | RuntimeException e) {
        // A main result that cannot be resolved is skipped.
      }
    }
    return new ArrayList<URL>(urls);
  }


  /**
   * Find all transformation scenarios with generated output information for the given host.
   *
   * @param host Host editor for the scenarios.
   * @return Scenario information objects.
   */
  public static List<ITransformationScenarioInformation> getScenarioInformation(final TransformationHost host) {
    TransformationAssistant assistant = host.getTransformationAssistant();
    Map<String, ITransformationScenarioInformation> result = new LinkedHashMap<String, ITransformationScenarioInformation>();

    for (BaseScenario scenario : getApplicableScenarios(host)) {
      String scenarioName = scenario.getName();
      // Blank names are skipped, and the first scenario with a given name wins. A scenario whose
      // information throws while being built is left out, and the others are still returned.
      if (scenarioName != null
          && !scenarioName.trim().isEmpty()
          && !result.containsKey(scenarioName)) {
        try {
          result.put(scenarioName, createScenarioInformation(scenario, assistant));
        } catch (RuntimeException e) {
          // Scenarios that cannot be prepared are not exposed.
        }
      }
    }

    return new ArrayList<ITransformationScenarioInformation>(result.values());
  }

  private static TransformationScenarioInformation createScenarioInformation(
      BaseScenario scenario, TransformationAssistant assistant) {
    String name = scenario.getName();

    String xmlUrl = null;
    String xslUrl = null;
    if (scenario instanceof Scenario) {
      Scenario transformationScenario = (Scenario) scenario;
      xmlUrl = transformationScenario.getInputXMLURL();
      xslUrl = transformationScenario.getInputXSLURL();
    }

    List<URL> mainUrls = collectScenarioUrls(assistant, scenario);

    return new TransformationScenarioInformation(
        name,
        xmlUrl,
        xslUrl,
        mainUrls,
        assistant != null ? assistant::showResult : null);
  }
  
  /**
   * Collect all scenarios applicable for the host
   * 
   * @param host Host editor for the scenarios.
   * @return only the applicable scenarios.
   */
  private static List<BaseScenario> getApplicableScenarios(TransformationHost host) {
    List<BaseScenario> result = new ArrayList<BaseScenario>();
    DocumentTypePO docType = host.getDocumentType();
    String docTypeID = docType != null ? docType.getId() : null;
    List<String> scenarioTypes = Arrays.asList(getScenarioTypes(host));
    BaseScenario[] scenarios = ScenarioManager.getInstance().getScenarios(
        null,
        Scenario.getAllScenarioTypes());
    for (BaseScenario scenario : scenarios) {
      if (scenario == null) {
        continue;
      }
      // Document type scenarios are matched by document type ID alone, whatever their type. All
      // other scenarios must have one of the host's scenario types.
      if (scenario.isFromDoctype()) {
        if (docTypeID == null || !docTypeID.equals(scenario.getDocumentTypeID())) {
          continue;
        }
        result.add(scenario);
      } else if (scenarioTypes.contains(scenario.getType())) {
        result.add(scenario);
      }
    }
    return result;
  }

  /**
   * Get scenario types applicable for the host
   * 
   * @param host Host editor for the scenarios.
   * @return the scenario types.
   */
  private static String[] getScenarioTypes(TransformationHost host) {
    // A null host or type gives no types, so only document type scenarios can match. Unknown types
    // map to themselves, e.g. "FO" gives {"FO"}.
    String hostType = host != null ? host.getDefaultScenarioType() : null;
    if (hostType == null) {
      return new String[0];
    } else if ("XSL".equals(hostType)) {
      return new String[] {
          "XSL",
          "XML_XQUERY",
          "DITAMAP",
          "ANT"
      };
    } else if ("XML".equals(hostType)) {
      return new String[] {
          "XML",
          "XSL/JSON"
      };
    } else if ("JSON/XSL".equals(hostType)) {
      return new String[] {
          "JSON/XSL",
          "JSON/XQERY"
      };
    } else if ("XQUERY".equals(hostType)) {
      return new String[] {
          "XQUERY",
          "XQUERY/JSON"
      };
    }
    return new String[] {hostType};
  }

  private static void addFileUrl(Set<URL> urls, File file) {
    if (file == null) {
      return;
    }
    try {
      urls.add(URLUtil.correct(file));
    } catch (MalformedURLException e) {
      // Invalid result files are skipped.
    }
  }

  private static List<BaseScenario> loadScenarios(TransformationHost host) {
    TransformationAssistant assistant = host.getTransformationAssistant();
    assistant.ensureScenariosLoaded();
    return assistant.getScenarios();
  }
  
  private static List<BaseScenario> findScenarios(
      TransformationHost host, String[] scenarioNames) throws ScenarioFinder.ScenarioNotFoundException {
    // Without a document type, only the global scenarios are searched.
    Scenario[] associatedScenarios = new Scenario[0];
    DocumentTypePO docType = host.getDocumentType();
    if (docType != null) {
      associatedScenarios = docType.getScenarios();
    }
    return ScenarioFinder.findScenarios(
        scenarioNames,
        associatedScenarios, 
        () -> {
          // The globally defined scenarios.
          return ScenarioManager.getInstance().getScenarios(null, Scenario.getAllScenarioTypes());
        });        
  }

  private static void runNamedScenarios(
      TransformationHost host,
      String[] scenarioNames,
      Map<String, String> parameters,
      TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    // A null array is reported as a null name; an empty array is reported as "".
    if (scenarioNames == null || scenarioNames.length == 0) {
      throw new TransformationScenarioNotFoundException(scenarioNames == null ? null : "");
    }

    // A single null name rejects the whole request before any lookup.
    for (String scenarioName : scenarioNames) {
      if (scenarioName == null) {
        throw new TransformationScenarioNotFoundException(scenarioName);
      }
    }
    
    try {
      List<BaseScenario> scenarios = ScenarioTransformer.findScenarios(
          host,
          scenarioNames); 
      runScenarioList(host, scenarios, parameters, transformFeedback);
    } catch (ScenarioFinder.ScenarioNotFoundException notFound) {
      // Reports the first name the finder could not match.
      throw new TransformationScenarioNotFoundException(notFound.getScenarioName());
    }
  }

  private static void runScenarioList(
      TransformationHost host,
      List<BaseScenario> scenarios,
      Map<String, String> parameters,
      TransformationFeedback transformFeedback) {
    // Entries with a null key are dropped; null values are kept.
    Map<String, String> executionParameters = copyNonNullParameters(parameters);

    // Clones are made only when parameters are present. With no parameters, the original scenario
    // objects are run directly.
    if (!executionParameters.isEmpty()) {
      // Apply custom parameters to copies so the original scenarios stay unchanged.
      scenarios = scenarios.stream()
          .map(scenario -> {
            try {
              return scenario.clone();
            } catch (Throwable t) {
              // Lets a checked exception from clone escape the lambda as it is, without being
              // wrapped.
              throw rethrow(t);
            }
          })
          .map(BaseScenario.class::cast)
          .collect(Collectors.toList());
      for (BaseScenario scenario : scenarios) {
        scenario.updateParameters(executionParameters);
      }
    }

    TransformationAssistant assistant = host.getTransformationAssistant();
    // A run already in progress is left alone. The caller is told of failure, and the assistant's
    // scenarios are not touched.
    if (assistant.isTransformationRunning()) {
      if (transformFeedback != null) {
        transformFeedback.transformationFinished(false);
      }
      return;
    }
    // Kept so the assistant can be given back its own scenarios once this run ends.
    List<BaseScenario> previousScenarios = assistant.getScenarios();

    assistant.setScenarios(scenarios);

    // A one-element array lets both restore() and the finally block below remove this same
    // listener instance.
    TransformationListener[] listeners = new TransformationListener[1];
    listeners[0] = new TransformationListener() {
      // One failed scenario marks the whole run as failed.
      boolean transformError = false;

      @Override
      public void scenarioFailed(Scenario scenario, TransformationProblem e) {
        transformError = true;
      }

      @Override
      public void transformationFinished() {
        if (transformFeedback != null) {
          transformFeedback.transformationFinished(!transformError);
        }
        restore();
      }

      @Override
      public void transformationStopped() {
        if (transformFeedback != null) {
          transformFeedback.transformationStopped();
        }
        restore();
      }

      @Override
      public void transformationCancelled() {
        // Cancellation is reported to the feedback as a stop.
        transformationStopped();
      }

      private void restore() {
        assistant.removeTransformationListener(listeners[0]);
        assistant.setScenarios(previousScenarios);
      }
    };
    assistant.addTransformationListener(listeners[0]);

    // The run counts as started only when transform returns non-null. On a null result or an
    // exception, the listener and scenarios are undone here and the caller is told of failure. An
    // exception still propagates afterwards.
    boolean success = false;
    try {
      success = assistant.transform(null) != null;
    } finally {
      if (!success) {
        assistant.removeTransformationListener(listeners[0]);
        assistant.setScenarios(previousScenarios);

        if (transformFeedback != null) {
          transformFeedback.transformationFinished(false);
        }
      }
    }
  }

  private static Map<String, String> copyNonNullParameters(Map<String, String> parameters) {
    Map<String, String> executionParameters = new LinkedHashMap<String, String>();
    if (parameters != null) {
      for (Map.Entry<String, String> entry : parameters.entrySet()) {
        if (entry.getKey() != null) {
          executionParameters.put(entry.getKey(), entry.getValue());
        }
      }
    }
    return executionParameters;
  }

  public static void cancelTransformations(TransformationHost host) {
    TransformationAssistant assistant = host.getTransformationAssistant();
    // Does nothing when no transformation is running.
    if (assistant.isTransformationRunning()) {
      assistant.stopTransformation();
    }
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so any throwable passes without being
    // declared. The method never returns; the return type only lets callers write "throw
    // rethrow(t)".
    throw (T) thrown;
  }
}
