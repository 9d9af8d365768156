package ro.dalvetec.exml.editor.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationFeedback;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationScenarioNotFoundException;

/**
 * Running transformation scenarios by name through the API.
 */
public class ScenarioTransformerTest {

  /** An assistant that records what it is asked and ends each run at once. */
  private static class Assistant implements TransformationAssistant {
    List<BaseScenario> scenarios = new ArrayList<>();
    List<BaseScenario> ran;
    boolean running;
    final List<TransformationListener> listeners = new ArrayList<>();

    @Override public void ensureScenariosLoaded() { }
    @Override public List<BaseScenario> getScenarios() { return scenarios; }
    @Override public void setScenarios(List<BaseScenario> s) { scenarios = s; }
    @Override public boolean isTransformationRunning() { return running; }
    @Override public Thread transform(List<BaseScenario> s) {
      ran = scenarios;
      for (TransformationListener l : new ArrayList<>(listeners)) {
        l.transformationFinished();
      }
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
    Scenario a = new Scenario("A", "XML");
    a.getXsltParams().add(new TransformationParameter("p", "0"));
    List<Boolean> finished = new ArrayList<>();
    TransformationFeedback fb = new TransformationFeedback() {
      @Override public void transformationFinished(boolean success) { finished.add(success); }
      @Override public void transformationStopped() { }
    };
    List<BaseScenario> before = assistant.scenarios;

    ScenarioTransformer.runScenario(host(assistant, a), "A", Collections.singletonMap("p", "1"), fb);

    // A copy of A ran with the parameter; A itself and the assistant's scenarios are left as they were.
    assertEquals(1, assistant.ran.size());
    assertNotSame(a, assistant.ran.get(0));
    assertEquals("1", ((Scenario) assistant.ran.get(0)).getXsltParams().get(0).getValue());
    assertEquals("0", a.getXsltParams().get(0).getValue());
    assertSame(before, assistant.scenarios);
    assertEquals(Collections.singletonList(true), finished);
    assertEquals(0, assistant.listeners.size());
  }

  @Test
  public void unknownNamesAndRunningTransformation() throws Exception {
    Assistant assistant = new Assistant();
    TransformationHost host = host(assistant, new Scenario("A", "XML"));
    assertEquals("", assertThrows(TransformationScenarioNotFoundException.class,
        () -> ScenarioTransformer.runScenarios(host, new String[0], null)).getScenarioName());
    assertEquals("B", assertThrows(TransformationScenarioNotFoundException.class,
        () -> ScenarioTransformer.runScenarios(host, new String[] {"A", "B"}, null)).getScenarioName());

    assistant.running = true;
    List<Boolean> finished = new ArrayList<>();
    ScenarioTransformer.runScenarios(host, new String[] {"A"}, new TransformationFeedback() {
      @Override public void transformationFinished(boolean success) { finished.add(success); }
      @Override public void transformationStopped() { }
    });
    assertEquals(Collections.singletonList(false), finished);
    assertEquals(null, assistant.ran);
  }
}
