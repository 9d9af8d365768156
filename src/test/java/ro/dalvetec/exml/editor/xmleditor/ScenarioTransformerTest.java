/*
 * Drives ScenarioTransformer and the editor API by scenario name and checks what actually runs.
 * The first two tests use a stub assistant that runs synchronously: transform fires
 * transformationFinished to its listeners before it returns, so runScenario and runScenarios have
 * told the feedback by the time they return. The host helper wraps that stub with a document type
 * holding one scenario. The last two tests start a full ApplicationWorkspace, so they first set a
 * bare Application instance and global scenarios. Both are process-wide, so each test resets them
 * in finally to keep them from leaking into other tests.
 */
package ro.dalvetec.exml.editor.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ScenarioManager;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.chemistry.ChemistryTransformer;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationFeedback;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationScenarioNotFoundException;
import ro.dalvetec.exml.workspace.impl.ApplicationWorkspace;
import ro.dalvetec.exml.workspace.impl.editor.WSEditorAdapter;

/**
 * Running transformation scenarios by name through the API.
 */
public class ScenarioTransformerTest {

  /** An assistant that records what it is asked and ends each run at once. */
  private static class Assistant implements TransformationAssistant {
    /**
     * Starts empty. The code under test may replace it through setScenarios, and the first test
     * checks that the same list is back in place afterwards.
     */
    List<BaseScenario> scenarios = new ArrayList<>();
    /**
     * Stays null until transform is called, which lets a test prove that no run was started.
     */
    List<BaseScenario> ran;
    /**
     * A test sets this so the code under test sees a run already in progress.
     */
    boolean running;
    /**
     * Holds the listeners the code under test adds. The first test expects it to be empty again
     * after the run, so whatever was added for the run must have been removed.
     */
    final List<TransformationListener> listeners = new ArrayList<>();

    @Override public void ensureScenariosLoaded() { }
    @Override public List<BaseScenario> getScenarios() { return scenarios; }
    @Override public void setScenarios(List<BaseScenario> s) { scenarios = s; }
    @Override public boolean isTransformationRunning() { return running; }
    @Override public Thread transform(List<BaseScenario> s) {
      // Records the list the assistant holds at call time, not the argument. The tests therefore
      // see what the code under test installed with setScenarios for this run.
      ran = scenarios;
      // Loops over a copy, so a listener that removes itself in transformationFinished does not
      // change the list being iterated, which would throw ConcurrentModificationException.
      for (TransformationListener l : new ArrayList<>(listeners)) {
        l.transformationFinished();
      }
      // The run is already over here, so the caller's own thread is returned.
      return Thread.currentThread();
    }
    @Override public void stopTransformation() { }
    @Override public void addTransformationListener(TransformationListener l) { listeners.add(l); }
    @Override public void removeTransformationListener(TransformationListener l) { listeners.remove(l); }
    @Override public List<File> getResultFiles(Scenario scenario) { return null; }
    @Override public File resolveFile(String location) { return new File(location); }
    @Override public void showResult(URL result) { }
  }

  /** @return A host whose document type holds the scenario "A". */
  private static TransformationHost host(Assistant assistant, Scenario a) {
    DocumentTypePO docType = new DocumentTypePO();
    // The document type offers only the given scenario, so any other name is unknown to this host.
    docType.setScenarios(new Scenario[] {a});
    return new TransformationHost() {
      @Override public TransformationAssistant getTransformationAssistant() { return assistant; }
      @Override public DocumentTypePO getDocumentType() { return docType; }
      @Override public String getDefaultScenarioType() { return "XML"; }
    };
  }

  @Test
  public void runScenarioByNameWithParameters() throws Exception {
    Assistant assistant = new Assistant();
    // A declares p with "0", and the map passed below asks for "1" for this run only.
    Scenario a = new Scenario("A", "XML");
    a.getXsltParams().add(new TransformationParameter("p", "0"));
    List<Boolean> finished = new ArrayList<>();
    TransformationFeedback fb = new TransformationFeedback() {
      @Override public void transformationFinished(boolean success) { finished.add(success); }
      @Override public void transformationStopped() { }
    };
    List<BaseScenario> before = assistant.scenarios;

    // A single name with a parameter map; the feedback must be told when the run ends.
    ScenarioTransformer.runScenario(host(assistant, a), "A", Collections.singletonMap("p", "1"), fb);

    // A copy of A ran with the parameter; A itself and the assistant's scenarios are left as they were.
    assertEquals(1, assistant.ran.size());
    assertNotSame(a, assistant.ran.get(0));
    assertEquals("1", ((Scenario) assistant.ran.get(0)).getXsltParams().get(0).getValue());
    assertEquals("0", a.getXsltParams().get(0).getValue());
    assertSame(before, assistant.scenarios);
    // The feedback is told exactly once, with success true, and the last check shows the listener
    // added for the run was removed.
    assertEquals(Collections.singletonList(true), finished);
    assertEquals(0, assistant.listeners.size());
  }

  @Test
  public void unknownNamesAndRunningTransformation() throws Exception {
    Assistant assistant = new Assistant();
    TransformationHost host = host(assistant, new Scenario("A", "XML"));
    // An empty array of names is not run as nothing: it throws, and the exception's scenario name
    // is expected to be the empty string.
    assertEquals("", assertThrows(TransformationScenarioNotFoundException.class,
        () -> ScenarioTransformer.runScenarios(host, new String[0], null)).getScenarioName());
    // A is known and B is not, so the call throws and the exception names B, the name missing from
    // the document type.
    assertEquals("B", assertThrows(TransformationScenarioNotFoundException.class,
        () -> ScenarioTransformer.runScenarios(host, new String[] {"A", "B"}, null)).getScenarioName());

    // With a run already in progress the call does not throw. The feedback gets false, and
    // transform is never called, so ran stays null.
    assistant.running = true;
    List<Boolean> finished = new ArrayList<>();
    ScenarioTransformer.runScenarios(host, new String[] {"A"}, new TransformationFeedback() {
      @Override public void transformationFinished(boolean success) { finished.add(success); }
      @Override public void transformationStopped() { }
    });
    assertEquals(Collections.singletonList(false), finished);
    assertEquals(null, assistant.ran);
  }

  /**
   * A plugin runs a global XSLT scenario by name on the open XML document: Saxon-HE writes the
   * result with the parameters the stylesheets declare, the scenario's value over the default,
   * and the editor status tells the result, and the scenario's information lists the files it
   * wrote; an unknown name is reported.
   */
  @Test
  public void xsltScenarioRunsOnTheEditorOfThePluginWorkspace(@TempDir Path dir) throws Exception {
    // The workspace needs an application instance; this empty subclass keeps every default
    // behaviour.
    Application.setInstance(new Application() {
    });
    try {
      Files.write(dir.resolve("a.xml"), "<a/>".getBytes(StandardCharsets.UTF_8));
      // base.xsl only declares q, with 'default' as its default value.
      Files.write(dir.resolve("base.xsl"), ("<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
          + "<xsl:param name='q' select=\"'default'\"/></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
      // main.xsl imports base.xsl, so q is visible in it. It declares p with default 1 and writes
      // both values into out. It also writes part.xml through xsl:result-document.
      Files.write(dir.resolve("main.xsl"), ("<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
          + "<xsl:import href='base.xsl'/><xsl:param name='p' select='1'/>"
          + "<xsl:template match='/'><out p='{$p}' q='{$q}'/><xsl:result-document href='part.xml'><part/>"
          + "</xsl:result-document></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
      Scenario s = new Scenario("S", "XML");
      // The assertions below read out.xml from dir, the folder of a.xml, which shows how these
      // path variables resolve here.
      s.setInputXSLURL("${cfdu}/main.xsl");
      s.setLocationToOpenInBrowserURL("${cfd}/out.xml");
      // Sets q only. The expected output therefore has q="x" from the scenario, over base.xsl's
      // default, and p="1" from the stylesheet's own default.
      s.getXsltParams().add(new TransformationParameter("q", "x"));
      // S is registered globally, which is where the opened editor finds it by name.
      ScenarioManager.getInstance().setGlobalScenarios(new BaseScenario[] {s});

      ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);
      workspace.open(dir.resolve("a.xml").toUri().toURL());
      // The API view of the document just opened in the main editing area.
      WSEditor editor = workspace.getCurrentEditorAccess(PluginWorkspace.MAIN_EDITING_AREA);
      CompletableFuture<Boolean> finished = new CompletableFuture<>();
      // This run is asynchronous, so the test waits on the future instead of checking on return.
      editor.runTransformationScenarios(new String[] {"S"}, new TransformationFeedback() {
        @Override public void transformationFinished(boolean success) { finished.complete(success); }
        // A stop completes false, so it fails the assertion below just as a failed run would.
        @Override public void transformationStopped() { finished.complete(false); }
      });
      // Waits at most 20 seconds; a timeout throws and fails the test.
      assertEquals(true, finished.get(20, TimeUnit.SECONDS));
      assertTrue(new String(Files.readAllBytes(dir.resolve("out.xml")), StandardCharsets.UTF_8).contains("<out p=\"1\" q=\"x\"/>"));
      // The adapter is unwrapped to read the status of the underlying XmlEditor.
      assertEquals("[S] Transformation Successfull",
          ((XmlEditor) ((WSEditorAdapter) editor).getEditor()).getStatusModel().getStatus().getDescription());
      // The information lists what the run wrote: the xsl:result-document output, then the main result.
      assertEquals(List.of(dir.resolve("part.xml").toUri().toURL(), dir.resolve("out.xml").toUri().toURL()),
          editor.getTransformationScenariosInformation().get(0).getOutputURLs());
      // Even with no feedback given, an unknown name throws, naming T.
      assertEquals("T", assertThrows(TransformationScenarioNotFoundException.class,
          () -> editor.runTransformationScenarios(new String[] {"T"}, null)).getScenarioName());
    } finally {
      // Clears the global scenarios and the application instance so later tests start without
      // them.
      ScenarioManager.getInstance().setGlobalScenarios(new BaseScenario[0]);
      Application.setInstance(null);
    }
  }

  /**
   * A Chemistry scenario run by name gets the editor (its CSS, its location) and, as its program
   * cannot run here, ends failed with the plugin's feedback told.
   */
  @Test
  public void chemistryScenarioGetsTheEditorAndItsFailureIsTold(@TempDir Path dir) throws Exception {
    Application.setInstance(new Application() {
    });
    try {
      Files.write(dir.resolve("a.xml"), "<a/>".getBytes(StandardCharsets.UTF_8));
      // C is built by ChemistryTransformer itself, so it carries that transformer's defaults.
      ScenarioManager.getInstance().setGlobalScenarios(new BaseScenario[] {
          new ChemistryTransformer().createScenario("C")});
      ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);
      workspace.open(dir.resolve("a.xml").toUri().toURL());
      WSEditorAdapter editor = (WSEditorAdapter) workspace.getCurrentEditorAccess(PluginWorkspace.MAIN_EDITING_AREA);
      XmlEditor xmlEditor = (XmlEditor) editor.getEditor();
      List<Throwable> causes = new ArrayList<>();
      // Records the cause of each scenarioFailed report from the editor's own assistant.
      xmlEditor.getTransformationAssistant().addTransformationListener(new TransformationListener() {
        @Override public void scenarioFailed(Scenario scenario, TransformationProblem e) { causes.add(e.getCause()); }
        @Override public void transformationFinished() { }
        @Override public void transformationStopped() { }
        @Override public void transformationCancelled() { }
      });
      CompletableFuture<Boolean> finished = new CompletableFuture<>();
      editor.runTransformationScenarios(new String[] {"C"}, new TransformationFeedback() {
        @Override public void transformationFinished(boolean success) { finished.complete(success); }
        // A stop completes true, so it cannot pass for the failure expected below.
        @Override public void transformationStopped() { finished.complete(true); }
      });
      assertEquals(false, finished.get(20, TimeUnit.SECONDS));
      assertEquals("[C] Transformation Failed", xmlEditor.getStatusModel().getStatus().getDescription());
      // Expects exactly one failure whose cause is not a NullPointerException, so the run did not
      // break on missing editor data. The message prints the causes if the check fails.
      assertTrue(causes.size() == 1 && !(causes.get(0) instanceof NullPointerException), String.valueOf(causes));
    } finally {
      ScenarioManager.getInstance().setGlobalScenarios(new BaseScenario[0]);
      Application.setInstance(null);
    }
  }
}
