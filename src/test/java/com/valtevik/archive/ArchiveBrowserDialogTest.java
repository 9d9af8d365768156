/*
 * Builds a one-entry zip in a temporary folder, opens ArchiveBrowserDialog on it without blocking,
 * and checks that no NullPointerException reached the JFace log. The log hook is installed before
 * the dialog opens, so errors raised while opening are captured.
 */
package com.valtevik.archive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.util.Policy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;

/**
 * The plugin's archive dialog opens on an archive without a NullPointerException from setting
 * its OK button.
 */
public class ArchiveBrowserDialogTest {

  @TempDir
  Path dir;

  @Test
  public void opensOnTheArchiveWithoutErrors() throws Exception {
    StartupInitializer.init();
    File zip = dir.resolve("t.zip").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
    }
    List<String> logged = new ArrayList<>();
    // Each logged status is stored as its message plus its exception text, so a
    // NullPointerException is found whether it appears in the message or in the exception.
    Policy.setLog(status -> logged.add(status.getMessage() + " " + status.getException()));
    Shell shell = new Shell(Display.getDefault());
    try {
      ArchiveBrowserDialog dialog = new ArchiveBrowserDialog(shell, zip);
      // A non-blocking open returns at once, which lets the test inspect the log and close the
      // dialog itself.
      dialog.setBlockOnOpen(false);
      dialog.open();
      // The workbench's preference store is the host's part; only the dialog's own errors count.
      assertTrue(logged.stream().noneMatch(m -> m.contains("NullPointerException")), logged.toString());
      dialog.close();
    } finally {
      shell.dispose();
    }
  }
}
