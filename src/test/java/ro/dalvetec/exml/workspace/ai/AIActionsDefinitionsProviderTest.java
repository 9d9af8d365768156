/*
 * Checks that AIActionsDefinitionsProvider, given a frameworks root through the system property,
 * lists the JSON files of a framework's AI folder as definition locations. It also reads the
 * excluded action ids from excluded-action-ids.txt, one per line. The property and the reset are
 * undone after each test so that later tests use the default frameworks folder.
 */
package ro.dalvetec.exml.workspace.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The AI action definitions and the excluded action ids found in the frameworks.
 */
class AIActionsDefinitionsProviderTest {

  @AfterEach
  void forgetFrameworks() {
    // The property is cleared before the reset, so the reset falls back to the default frameworks
    // folder.
    System.clearProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY);
    EditorVariables.resetFrameworksDir();
  }

  /**
   * The JSON files of the AI folder of a framework are definitions; its exclusion file gives one
   * id a line, blank lines and line ends dropped.
   */
  @Test
  void definitionsAndExclusionsComeFromTheAIFoldersOfTheFrameworks(@TempDir Path frameworks) throws Exception {
    // mkdirs creates both the dita framework folder and its AI folder under the temporary root.
    File aiDir = frameworks.resolve("dita/.ai-positron").toFile();
    aiDir.mkdirs();
    File definition = new File(aiDir, "a.json");
    Files.write(definition.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
    // A file that is not JSON must not be listed, and neither must the exclusion file.
    Files.write(new File(aiDir, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
    // The content "x.y\r\n\nz" has a CRLF line end and a blank line; the expected ids are just x.y
    // and z.
    Files.write(new File(aiDir, "excluded-action-ids.txt").toPath(), "x.y\r\n\nz".getBytes(StandardCharsets.UTF_8));
    // The property names the root that holds the framework folders, here the folder containing
    // dita.
    System.setProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY, frameworks.toUri().toString());
    EditorVariables.resetFrameworksDir();

    AIActionsDefinitionsProvider provider = new AIActionsDefinitionsProvider();
    // Only a.json is expected, given as its file URL.
    assertEquals(Collections.singletonList(definition.toURI().toURL()),
        provider.getExternalAIActionsDefinitionLocations());
    assertEquals(Arrays.asList("x.y", "z"), provider.getActionIDsToExclude());
  }
}
