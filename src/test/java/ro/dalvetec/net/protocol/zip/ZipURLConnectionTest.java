/*
 * Builds a zip with one entry, then works with a new entry through a "zip:" URL. It writes the
 * entry, reads it back, checks its length, confirms that a backup holds the archive as it was
 * before the write, and removes the entry. The backup option lives in the global Options
 * singleton, so the finally block sets it again for later tests.
 */
package ro.dalvetec.net.protocol.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.net.protocol.RemovableURLConnection;

/**
 * Reading, writing and deleting archive entries through "zip:" URLs, with the backup option.
 */
public class ZipURLConnectionTest {

  @TempDir
  Path dir;

  @Test
  public void writeReadBackupAndRemove() throws Exception {
    // The start of the program installs the protocol.
    StartupInitializer.init();
    File zip = dir.resolve("t.zip").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("docs/a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
      zos.closeEntry();
    }
    // 3: always back up, once a session.
    Options.getInstance().setIntegerProperty("archive.browser.backup.options.v13", 3);
    try {
      // The URL is "zip:", then the archive's file URL, "!/" and the entry path inside the
      // archive.
      URL url = new URL("zip:" + zip.toURI().toURL() + "!/new.txt");
      // The output stream is closed by this try block before the entry is read back below.
      try (OutputStream os = url.openConnection().getOutputStream()) {
        os.write("hi".getBytes(StandardCharsets.UTF_8));
      }
      try (InputStream in = url.openStream()) {
        assertEquals("hi", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      // The length is the byte count of "hi".
      assertEquals(2, url.openConnection().getContentLength());
      // The backup sits next to the archive with ".bak" added to its name. It was made before the
      // write, so it lacks "new.txt".
      File backup = new File(dir.toFile(), "t.zip.bak");
      assertTrue(backup.isFile());
      try (ZipFile before = new ZipFile(backup)) {
        assertNull(before.getEntry("new.txt"));
      }

      ((RemovableURLConnection) url.openConnection()).removeResource();
      // After the removal the written entry is gone and the original "docs/a.xml" is still there.
      try (ZipFile after = new ZipFile(zip)) {
        assertNull(after.getEntry("new.txt"));
        assertFalse(after.getEntry("docs/a.xml") == null);
      }
    } finally {
      // The option is set to 4 whatever the outcome, since Options is shared across tests.
      Options.getInstance().setIntegerProperty("archive.browser.backup.options.v13", 4);
    }
  }
}
