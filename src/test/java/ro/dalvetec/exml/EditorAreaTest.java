/*
 * Writes one faulty file of each checked type (Markdown, JSON, YAML, Ant), together with a
 * Schematron schema and an XML catalog. It starts the program on the Markdown file, then opens the
 * other files one by one in the main window. After each opening it reads the Errors tab of the
 * Results view by reflection and looks for the problem expected of that file. The catalog must be
 * named in a system property before the program starts, because it is what leads the Markdown
 * check to the local schema.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor validates each file it opens whose type the error scanners know (JSON, YAML, Ant
 * build files, Markdown) and lists its problems in the Results view.
 */
class EditorAreaTest {

  @Test
  void openedFilesOfKnownTypesAreValidated(@TempDir Path dir) throws Exception {
    // The rule asserts that every img element, in any namespace, has non-blank alt text; the
    // Markdown image below has empty alt, so it fails.
    Files.write(dir.resolve("md.sch"), ("<schema xmlns='http://purl.oclc.org/dsdl/schematron' queryBinding='xslt2'>"
        + "<pattern><rule context='*:img'><assert test=\"normalize-space(@alt) != ''\">Images need alt.</assert>"
        + "</rule></pattern></schema>").getBytes(StandardCharsets.UTF_8));
    // The catalog maps the URI name of the Markdown rules to md.sch in the same directory.
    Files.write(dir.resolve("catalog.xml"), ("<catalog xmlns='urn:oasis:names:tc:entity:xmlns:xml:catalog'>"
        + "<uri name='http://www.valtevik.com/schematron/validation/markdown-as-html' uri='md.sch'/></catalog>")
        .getBytes(StandardCharsets.UTF_8));
    File md = write(dir, "a.md", "# T\n\n![](x.png)\n");
    // Each file carries one fault: a doubled comma in the JSON, an unclosed flow sequence in the
    // YAML, and a depends naming the missing target compil in the Ant file.
    File json = write(dir, "a.json", "{\"a\":1,,}");
    File yaml = write(dir, "a.yaml", "a: [1\n");
    File ant = write(dir, "b.ant", "<project default=\"dist\"><target name=\"compile\"/>"
        + "<target name=\"dist\" depends=\"compil\"/></project>");
    // The property is cleared in finally, right after main returns, so it does not leak into later
    // tests in this JVM.
    System.setProperty("xml.catalog.files", dir.resolve("catalog.xml").toUri().toString());
    try {
      Oxygen.main(new String[] {md.getAbsolutePath()});
    } finally {
      System.clearProperty("xml.catalog.files");
    }
    Frame main = null;
    // The last visible frame whose class name ends with .EditorMainFrame is kept; the match is by
    // name because the frame's class belongs to the program's loader.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // With null nothing new is opened, so this first check reads the errors of the Markdown file
    // that main opened. Each later call opens one file and rereads the whole tab.
    assertTrue(errors(main, null).contains("[Markdown as HTML] Images need alt."), errors(main, null));
    assertTrue(errors(main, json).contains("Missing value"), errors(main, null));
    assertTrue(errors(main, yaml).contains("flow sequence"), errors(main, null));
    assertTrue(errors(main, ant).contains("Target \"compil\" does not exist"), errors(main, null));
    SwingUtilities.invokeAndWait(main::dispose);
  }

  /**
   * @return The file written.
   */
  private static File write(Path dir, String name, String content) throws Exception {
    File file = dir.resolve(name).toFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Opens a file in the main window (which runs in the class loader of the program: reached by
   * reflection), then reads the Errors tab of the Results view.
   *
   * @param file The file to open, <code>null</code> for none.
   * @return The lines of the Errors tab.
   */
  private static String errors(Frame frame, File file) throws Exception {
    if (file != null) {
      URL url = file.toURI().toURL();
      SwingUtilities.invokeAndWait(() -> {
        try {
          // handleOpen runs on the event thread. Reflective failures are wrapped unchecked so they
          // can leave the Runnable and make invokeAndWait throw.
          frame.getClass().getMethod("handleOpen", URL.class).invoke(frame, url);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      });
    }
    // A one-element array carries the result out of the lambda, which can capture only effectively
    // final locals.
    final Object[] lines = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object results = frame.getClass().getMethod("getResultsView").invoke(frame);
        lines[0] = results.getClass().getMethod("getResultLines", String.class).invoke(results, "Errors");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    // String.valueOf turns whatever getResultLines returned into text, or into "null" if it
    // returned nothing.
    return String.valueOf(lines[0]);
  }
}
