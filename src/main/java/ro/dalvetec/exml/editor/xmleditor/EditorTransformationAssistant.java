/*
 * Runs transformation scenarios on a background thread, one after another. The scenario list is
 * taken from the registry by the editor's location, or set by the caller. Each scenario goes to an
 * outside ANT process or to an XSLT transformer, by its type. The status listener and the
 * registered listeners hear of each success or failure and of how the run ended. A stop sets a
 * flag that is checked between scenarios, kills any running ANT process and interrupts the thread.
 * Extra files written by XSLT result documents are kept per scenario name for getResultFiles.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.jaxp.TransformerImpl;
import net.sf.saxon.lib.StandardResultDocumentResolver;
import net.sf.saxon.trans.XPathException;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ScenarioRegistry;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTTransformer;
import ro.dalvetec.exml.editor.xmleditor.transform.chemistry.ChemistryScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.chemistry.ChemistryTransformer;
import ro.dalvetec.exml.project.StatusOwner;
import ro.dalvetec.exml.project.TransformationStatusListener;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.transformer.StylesheetParameters;
import ro.dalvetec.xml.transformer.TransformerBundle;
import ro.dalvetec.xml.transformer.XsltCompiler;

/**
 * Runs the transformation scenarios of an editor in a thread of their own: XSLT scenarios on
 * Saxon-HE, writing the result at the scenario's output location, ANT scenarios through their ANT
 * transformer. The status of each run is shown through a {@link TransformationStatusListener}.
 */
public class EditorTransformationAssistant implements TransformationAssistant {

  /**
   * The scenario types run by an XSLT processor.
   */
  private static final List<String> XSLT_TYPES = List.of("XML", "XSL", "XSL/JSON", "JSON/XSL");

  /**
   * The editor.
   */
  private final EditorBase editor;

  /**
   * Shows the progress of the transformations.
   */
  private final TransformationProgressListener statusListener;

  /**
   * The listeners of the transformations.
   */
  private final List<TransformationListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * The scenarios the next transformation runs.
   */
  private List<BaseScenario> scenarios = new ArrayList<>();

  /**
   * The files the last run of each scenario (by name) wrote besides its main result.
   */
  private final Map<String, List<File>> resultFiles = new ConcurrentHashMap<>();

  /**
   * The running transformation, <code>null</code> if none ran.
   */
  private Thread running;

  /**
   * <code>true</code> when the user stopped the transformation.
   */
  private volatile boolean stopped;

  /**
   * The outside program the running ANT scenario started, <code>null</code> if none runs.
   */
  private volatile Process externalProcess;

  /**
   * @param editor The editor whose document the scenarios run on.
   * @param statusOwner Shows the status of the transformations.
   */
  public EditorTransformationAssistant(EditorBase editor, StatusOwner statusOwner) {
    this.editor = editor;
    this.statusListener = new TransformationStatusListener(statusOwner);
  }

  @Override
  public void ensureScenariosLoaded() {
    // Loads only while the list is empty, so a registry that returns no scenarios is asked again
    // on every call.
    if (scenarios.isEmpty()) {
      scenarios = ScenarioRegistry.getInstance().getScenarios(editor.getEditorLocation(), false);
    }
  }

  @Override
  public List<BaseScenario> getScenarios() {
    // A copy, so callers can't change the stored list.
    return new ArrayList<>(scenarios);
  }

  @Override
  public void setScenarios(List<BaseScenario> scenarios) {
    // Stored as a copy, so later changes to the caller's list have no effect; null becomes empty.
    this.scenarios = scenarios != null ? new ArrayList<>(scenarios) : new ArrayList<>();
  }

  @Override
  public boolean isTransformationRunning() {
    return running != null && running.isAlive();
  }

  @Override
  public Thread transform(List<BaseScenario> toRun) {
    // A null argument runs the stored scenarios; the copy keeps the thread's list fixed even if
    // the stored one is replaced meanwhile.
    List<BaseScenario> list = new ArrayList<>(toRun != null ? toRun : scenarios);
    // Returns null, starting no thread, when there is nothing to run or a run is still alive.
    if (list.isEmpty() || isTransformationRunning()) {
      return null;
    }
    // Only Scenario instances are run; other BaseScenario objects are dropped without a report.
    List<Scenario> started = new ArrayList<>();
    for (BaseScenario scenario : list) {
      if (scenario instanceof Scenario) {
        started.add((Scenario) scenario);
      }
    }
    // Cleared before starting, so a stop of an earlier run doesn't end this one at once.
    stopped = false;
    statusListener.onTransformationStarted(started, TransformationType.SINGLE);
    running = new Thread(() -> {
      for (Scenario scenario : started) {
        if (stopped) {
          break;
        }
        // The elapsed time is reported in seconds: 2500 ms gives 2.5.
        long start = System.currentTimeMillis();
        try {
          run(scenario);
          statusListener.onTransformationSucceeded((System.currentTimeMillis() - start) / 1000f, scenario,
              TransformationType.SINGLE);
        } catch (TransformationProblem | RuntimeException e) {
          // Runtime exceptions are wrapped too, so one failing scenario is reported and the loop
          // goes on with the next.
          TransformationProblem problem = e instanceof TransformationProblem ? (TransformationProblem) e
              : new TransformationProblem(String.valueOf(e), e);
          statusListener.onTransformationFailed(scenario, TransformationType.SINGLE);
          for (TransformationListener listener : listeners) {
            listener.scenarioFailed(scenario, problem);
          }
        }
      }
      // Failed scenarios still end in transformationFinished; only a user stop gives
      // transformationStopped.
      if (stopped) {
        statusListener.onTransformationEndedByUser();
        listeners.forEach(TransformationListener::transformationStopped);
      } else {
        listeners.forEach(TransformationListener::transformationFinished);
      }
    }, "Transformation");
    running.start();
    return running;
  }

  /**
   * Runs one scenario.
   *
   * @param scenario The scenario.
   * @throws TransformationProblem When it fails.
   */
  private void run(Scenario scenario) throws TransformationProblem {
    // The editor's location is the base for expanding editor variables, null for an untitled
    // document.
    String current = editor.getEditorLocation() != null ? editor.getEditorLocation().toExternalForm() : null;
    if (scenario instanceof ANTScenario) {
      // Chemistry runs its own build file; both are outside programs.
      ANTTransformer ant = scenario instanceof ChemistryScenario ? new ChemistryTransformer() : new ANTTransformer();
      try {
        Process process = ant.run((ANTScenario) scenario, editor instanceof EditorComponent ? (EditorComponent) editor : null);
        // Published so stopTransformation can kill it; the check after it covers a stop that came
        // before the process was stored.
        externalProcess = process;
        if (stopped) {
          destroy(process);
        }
        // The output is read to its end before waiting, so the process can't block on a full pipe;
        // it becomes the problem text on a non-zero exit.
        String output = read(process.getInputStream());
        if (process.waitFor() != 0) {
          throw new TransformationProblem(output, null);
        }
      } catch (IOException e) {
        throw new TransformationProblem(e.getMessage(), e);
      } catch (InterruptedException e) {
        // Restores the interrupt flag that catching the exception cleared.
        Thread.currentThread().interrupt();
        throw new TransformationProblem(e.getMessage(), e);
      } finally {
        // Cleared in every case, so a later stop doesn't touch an ended process.
        externalProcess = null;
      }
    } else if (XSLT_TYPES.contains(scenario.getType())) {
      // With no input set, the scenario runs on the edited document itself, through the current
      // file variable.
      String xml = EditorVariables.expandEditorVariables(
          scenario.getInputXMLURL() != null ? scenario.getInputXMLURL() : "${currentFileURL}", current);
      String xsl = EditorVariables.expandEditorVariables(scenario.getInputXSLURL(), current);
      // Fails before compiling when the expanded stylesheet location is null or blank.
      if (xsl == null || xsl.trim().isEmpty()) {
        throw new TransformationProblem("The scenario " + scenario.getName() + " names no stylesheet.", null);
      }
      try {
        TransformerBundle bundle = XsltCompiler.compile(new StreamSource(xsl), scenario.getXslTransformer(), null,
            CatalogResolverFactory.getURIResolver());
        Transformer transformer = bundle.getTransformer();
        // A null transformer means compilation failed; the message is the first error with its
        // location, or the stylesheet location if no error was listed.
        if (transformer == null) {
          throw new TransformationProblem(bundle.getErrorList().isEmpty() ? xsl
              : bundle.getErrorList().get(0).getMessageAndLocation(), null);
        }
        // The parameters the stylesheets declare, with the values the scenario gives.
        for (TransformationParameter param : new StylesheetParameters(xsl, null).mergeValues(
            StylesheetParameters.copyParameters(new LinkedHashSet<>(scenario.getXsltParams()), true))) {
          // Only parameters with a value are set, each expanded against the editor location;
          // declared parameters with no value keep the stylesheet's default.
          if (param.getValue() != null) {
            transformer.setParameter(param.getName(), EditorVariables.expandEditorVariables(param.getValue(), current));
          }
        }
        // The xsl:result-document outputs are kept as the scenario's other results.
        List<File> written = new CopyOnWriteArrayList<>();
        resultFiles.put(scenario.getName(), written);
        // Secondary outputs are recorded only for Saxon's transformer; with any other,
        // getResultFiles stays empty for the scenario.
        if (transformer instanceof TransformerImpl) {
          ((TransformerImpl) transformer).getUnderlyingController().setResultDocumentResolver(
              new StandardResultDocumentResolver() {
                @Override
                protected StreamResult createResult(URI uri) throws XPathException, IOException {
                  // Only local files are recorded, since only a file URI converts to a File.
                  if ("file".equals(uri.getScheme())) {
                    written.add(new File(uri));
                  }
                  return super.createResult(uri);
                }
              });
        }
        // The main result goes to the scenario's open-in-browser location; a location that isn't a
        // local file raises IOException, reported as a problem.
        transformer.transform(new StreamSource(xml), new StreamResult(resolveFile(scenario.getLocationToOpenInBrowserURL())));
      } catch (TransformerException | IOException e) {
        throw new TransformationProblem(e.getMessage(), e);
      }
    } else {
      // Any other scenario type fails with the display name of its engine.
      throw new TransformationProblem("The " + TransformationUtil.getTypeDisplayName(scenario.getType())
          + " engine is not available.", null);
    }
  }

  /**
   * @return The text of the stream.
   */
  private static String read(InputStream in) throws IOException {
    // The bytes are decoded as UTF-8 whatever the process wrote.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString(StandardCharsets.UTF_8);
  }

  @Override
  public void stopTransformation() {
    // The flag alone takes effect only between scenarios or right after an ANT process starts; the
    // interrupt reaches a thread blocked in waitFor.
    stopped = true;
    Process process = externalProcess;
    if (process != null) {
      destroy(process);
    }
    if (running != null) {
      running.interrupt();
    }
  }

  /**
   * Ends an outside program and the programs it started.
   */
  private static void destroy(Process process) {
    // Child processes are ended first, while the parent still links them as descendants.
    process.descendants().forEach(ProcessHandle::destroy);
    process.destroy();
  }

  @Override
  public void addTransformationListener(TransformationListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeTransformationListener(TransformationListener listener) {
    listeners.remove(listener);
  }

  @Override
  public List<File> getResultFiles(Scenario scenario) {
    List<File> written = resultFiles.get(scenario.getName());
    // A copy, or an empty list for a scenario that never wrote extra files or never ran.
    return written != null ? new ArrayList<>(written) : Collections.emptyList();
  }

  @Override
  public File resolveFile(String location) throws IOException {
    String current = editor.getEditorLocation() != null ? editor.getEditorLocation().toExternalForm() : null;
    // Editor variables are expanded against the edited document's location; a null or blank path
    // becomes IOException.
    String path = location != null ? EditorVariables.expandEditorVariablesAsFilePath(location, current) : null;
    if (path == null || path.trim().isEmpty()) {
      throw new IOException("Not a local file: " + location);
    }
    return new File(path);
  }

  @Override
  public void showResult(URL result) {
    // Opens nothing when no plugin workspace is available.
    if (PluginWorkspaceProvider.getPluginWorkspace() != null) {
      PluginWorkspaceProvider.getPluginWorkspace().open(result);
    }
  }
}
