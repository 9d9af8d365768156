/*
 * Tests the ApplicationWorkspace that plugins get. It covers opening, saving all, deleting, the
 * validation and refactoring access objects, and the options storage. Each test installs an
 * Application singleton, in some tests a subclass whose addResult records "tab: message" strings,
 * and the singleton is cleared after each test. The workspace is built from an EditorArea, a
 * save-all action and a third argument passed as null. The options test writes into the shared
 * Options instance and removes its keys at the end.
 */
package ro.dalvetec.exml.workspace.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.options.WSOptionListener;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.exml.workspace.doctype.DoctypeAwareStorage;

/**
 * The workspace plugins get from the main window opens, saves and deletes documents.
 */
class ApplicationWorkspaceTest {

  @AfterEach
  void forgetApplication() {
    // The singleton is static, so it is set back to null to keep one test's Application out of the
    // next.
    Application.setInstance(null);
  }

  /**
   * A document that cannot be read is reported under "Errors"; one that can opens in the editor
   * area; saving all goes to the saver; deleting removes the file.
   */
  @Test
  void openSaveAndDelete(@TempDir Path dir) throws Exception {
    List<String> results = new ArrayList<>();
    Application.setInstance(new Application() {
      @Override
      public void addResult(String tabTitle, String message) {
        results.add(tabTitle + ": " + message);
      }
    });
    EditorArea editorArea = new EditorArea();
    int[] saved = new int[1];
    // The save action only counts its runs, so after saveAll the counter shows how many times the
    // workspace called it.
    ApplicationWorkspace workspace = new ApplicationWorkspace(editorArea, () -> saved[0]++, null);

    File missing = dir.resolve("missing.txt").toFile();
    // A missing file gives false and exactly one result under "Errors": the fixed prefix followed
    // by the cause.
    assertFalse(workspace.open(missing.toURI().toURL()));
    assertEquals(1, results.size());
    assertTrue(results.get(0).startsWith("Errors: Could not open the specified URL due to: "), results.get(0));

    File file = dir.resolve("a.txt").toFile();
    Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
    assertTrue(workspace.open(file.toURI().toURL()));
    // One tab means the failed open added no tab and the successful one added exactly one.
    assertEquals(1, editorArea.getTabCount());

    workspace.saveAll();
    // saveAll runs the save action once.
    assertEquals(1, saved[0]);
    workspace.delete(file.toURI().toURL());
    assertFalse(file.exists());
  }

  /**
   * A missing XML document is answered with false and reported under "Errors", as a missing text
   * file is.
   */
  @Test
  void missingXmlIsReported(@TempDir Path dir) throws Exception {
    List<String> results = new ArrayList<>();
    Application.setInstance(new Application() {
      @Override
      public void addResult(String tabTitle, String message) {
        results.add(tabTitle + ": " + message);
      }
    });
    ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);

    // A missing XML file goes through the same error path as text: false and one "Errors" result
    // with the same prefix.
    assertFalse(workspace.open(dir.resolve("missing.xml").toUri().toURL()));
    assertEquals(1, results.size());
    assertTrue(results.get(0).startsWith("Errors: Could not open the specified URL due to: "), results.get(0));
  }

  /**
   * Plugins validate and refactor through the workspace: a document that is not well-formed gets
   * one fatal problem on line 1; an operation that is not registered is reported.
   */
  @Test
  void validationAndRefactoringForPlugins(@TempDir Path dir) throws Exception {
    // This Application keeps the default addResult, since this test reads problems from collectors
    // instead.
    Application.setInstance(new Application() {
    });
    ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);
    File bad = dir.resolve("bad.xml").toFile();
    Files.write(bad.toPath(), "<a>".getBytes(StandardCharsets.UTF_8));

    List<DocumentPositionedInfo> problems = new ArrayList<>();
    workspace.getValidationUtilAccess().validateResources(Arrays.asList(bad.toURI().toURL()).iterator(), false,
        found -> problems.addAll(Arrays.asList(found)));
    assertEquals(1, problems.size(), String.valueOf(problems));
    assertEquals(1, problems.get(0).getLine());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, problems.get(0).getSeverity());

    // The list is cleared so that only the refactoring problems are checked next.
    problems.clear();
    // "x" is not registered, so the content supplier and the empty sink are never relied on.
    workspace.getXMLRefactorUtilAccess().refactorXMLResources(Arrays.asList(bad.toURI().toURL()).iterator(),
        u -> "<r/>", (u, c) -> { }, "x", Collections.emptyMap(), found -> problems.addAll(Arrays.asList(found)));
    assertEquals("The \"x\" refactoring operation cannot be found.", problems.get(0).getMessage());
  }

  /**
   * Plugin options are kept with the application options, under the document type prefix while
   * one is set, over the global value.
   */
  @Test
  void pluginOptionsAreKeptInTheApplicationOptions() {
    Application.setInstance(new Application() {
    });
    WSOptionsStorage storage = new ApplicationWorkspace(new EditorArea(), () -> { }, null).getOptionsStorage();
    List<String> changes = new ArrayList<>();
    // The listener is tied to plugin.test.option and records each change as key=value.
    storage.addOptionListener(new WSOptionListener("plugin.test.option") {
      @Override
      public void optionValueChanged(String key, String newValue) {
        changes.add(key + "=" + newValue);
      }
    });
    // With no prefix set, the value goes to the application Options under the bare key and
    // notifies the listener once.
    storage.setOption("plugin.test.option", "global");
    assertEquals("global", Options.getInstance().getStringProperty("plugin.test.option"));
    assertEquals(Arrays.asList("plugin.test.option=global"), changes);

    DoctypeAwareStorage doctypeStorage = (DoctypeAwareStorage) storage;
    // The prefix carries its own dot because it is joined straight to the key: "dita." plus the
    // key gives dita.plugin.test.option.
    doctypeStorage.setOptionsDoctypePrefix("dita.");
    // Nothing is stored under the prefixed key yet, so the read falls back to the global value.
    assertEquals("global", storage.getOption("plugin.test.option", null));
    storage.setOption("plugin.test.option", "dita");
    assertEquals("dita", storage.getOption("plugin.test.option", null));
    // getBaseOptionValue reads the key without the prefix, so the global value is still "global".
    assertEquals("global", doctypeStorage.getBaseOptionValue("plugin.test.option"));
    assertEquals("dita", Options.getInstance().getStringProperty("dita.plugin.test.option"));
    doctypeStorage.setOptionsDoctypePrefix(null);
    // With the prefix removed, reads go back to the bare key.
    assertEquals("global", storage.getOption("plugin.test.option", null));
    // The global value is set to null and the prefixed key is removed from the shared Options, so
    // no value is left behind. The default "x" is then returned.
    storage.setOption("plugin.test.option", null);
    Options.getInstance().remove("dita.plugin.test.option");
    assertEquals("x", storage.getOption("plugin.test.option", "x"));
  }
}
