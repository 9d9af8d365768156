/*
 * Feeds a TransformationStatusListener started, succeeded and failed events and captures each
 * EditorStatus it passes to its consumer in a one-element array. Every event replaces the captured
 * status, so each assertion reads the latest one. It checks the description text, the finished
 * flag, the severity and the source.
 */
package ro.dalvetec.exml.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.xmleditor.TransformationType;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;

/**
 * The transformation status shown for a project.
 */
class TransformationStatusListenerTest {

  /**
   * A transformation that succeeds shows the scenario name and success; one that starts shows all
   * the scenario names.
   */
  @Test
  void statusFollowsTheTransformation() {
    EditorStatus[] shown = new EditorStatus[1];
    // The lambda keeps only the last status the listener emits.
    TransformationStatusListener listener = new TransformationStatusListener(s -> shown[0] = s);

    listener.onTransformationStarted(
        Arrays.asList(new Scenario("S1", "XSL"), new Scenario("S2", "XSL")), TransformationType.BATCH);
    // Each scenario name is put in brackets and the names are joined with spaces before the state
    // text: S1 and S2 give "[S1] [S2] ...".
    assertEquals("[S1] [S2] Transformation In progress", shown[0].getDescription());

    listener.onTransformationSucceeded(1f, new Scenario("S", "XSL"), TransformationType.SINGLE);
    assertEquals("[S] Transformation Successfull", shown[0].getDescription());
    assertTrue(shown[0].isFinished());
    // These assertions show severity 0 for success and 2 for failure, and the source is the
    // TransformationType passed in.
    assertEquals(0, shown[0].getSeverity());
    assertSame(TransformationType.SINGLE, shown[0].getSource());

    listener.onTransformationFailed(new Scenario("S", "XSL"), TransformationType.SINGLE);
    assertEquals(2, shown[0].getSeverity());
  }
}
