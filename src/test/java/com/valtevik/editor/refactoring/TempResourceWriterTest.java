package com.valtevik.editor.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Committing the temporary result of a refactoring over its resource.
 */
public class TempResourceWriterTest {

  /**
   * The result written to the temporary file replaces the target, and the temporary file goes.
   */
  @Test
  public void commitCopiesAndDeletesTempFile(@TempDir Path dir) throws IOException {
    Path target = dir.resolve("x.xml");
    Files.write(target, "<old/>".getBytes(StandardCharsets.UTF_8));
    String systemID = target.toUri().toString();
    var writer = new TempResourceWriter() {
      File temp(String id) {
        return tempFiles.get(id);
      }
    };
    try (OutputStream os = writer.openTempOutputStream(systemID)) {
      os.write("<a/>".getBytes(StandardCharsets.UTF_8));
    }
    File temp = writer.temp(systemID);
    assertTrue(temp.exists());

    writer.commitAll();

    assertEquals("<a/>", new String(Files.readAllBytes(target), StandardCharsets.UTF_8));
    assertFalse(temp.exists());
    assertEquals("", new java.io.BufferedReader(writer.newResource("file:/new.xml").getReader()).lines()
        .reduce("", String::concat));
  }

  /**
   * A system ID with no temporary file cannot be committed.
   */
  @Test
  public void unknownSystemIdFails() {
    IOException e = assertThrows(IOException.class, () -> new TempResourceWriter().commitTempFile("file:/none.xml"));
    assertEquals("There is no temporary file for the given systemID: file:/none.xml", e.getMessage());
  }
}
