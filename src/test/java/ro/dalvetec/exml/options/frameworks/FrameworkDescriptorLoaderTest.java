/*
 * Writes small EXF scripts into a JUnit temporary directory and loads each one through
 * FrameworkDescriptorLoader.loadDescriptor by its file URL. The tests check that the script's base
 * attribute becomes the descriptor's name and that the name element becomes its display name.
 */
package ro.dalvetec.exml.options.frameworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the descriptor of an EXF script: the base name and the display name.
 */
public class FrameworkDescriptorLoaderTest {

  @TempDir
  Path dir;

  @Test
  public void readsBaseAndDisplayName() throws Exception {
    File exf = write("my.exf", "<script xmlns='http://www.valtevik.com/ns/framework/extend' base='DITA'>"
        + "<name> My DITA </name><priority>High</priority></script>");
    // The name element holds " My DITA " with surrounding spaces, and the expected "My DITA" shows
    // the display name is trimmed. The priority element affects neither value.
    FrameworkDescriptor d = FrameworkDescriptorLoader.loadDescriptor(exf.toURI().toURL());
    assertEquals("DITA", d.getName());
    assertEquals("My DITA", d.getDisplayName());
  }

  @Test
  public void scriptWithoutBase() throws Exception {
    File exf = write("new.exf", "<script xmlns='http://www.valtevik.com/ns/framework/extend'><name>New</name></script>");
    FrameworkDescriptor d = FrameworkDescriptorLoader.loadDescriptor(exf.toURI().toURL());
    // With no base attribute the name is null, not an empty string, while the display name still
    // comes from the name element.
    assertNull(d.getName());
    assertEquals("New", d.getDisplayName());
  }

  /**
   * Writes the text as UTF-8 under the temporary directory and returns the file, so each test gets
   * a fresh script to hand to the loader as a URL.
   */
  private File write(String name, String text) throws Exception {
    File f = dir.resolve(name).toFile();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }
}
