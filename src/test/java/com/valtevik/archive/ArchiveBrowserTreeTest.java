/*
 * Drives ArchiveBrowserTree over a zip whose only entry is docs/a.xml. The test opens the archive,
 * selects the entry, checks the URL built from that entry, and then closes the archive. A TFile
 * names a path inside the archive, and both the tree and ArchiveUtilHolder work with it.
 */
package com.valtevik.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.java.truevfs.access.TFile;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * The plugin's archive tree: it shows an archive, gives the entry chosen as the URL the archive
 * dialog returns, and closes the archive when collapsed. The workbench images are the host's
 * part, so plain labels stand in for them here.
 */
public class ArchiveBrowserTreeTest {

  @TempDir
  Path dir;

  @Test
  public void showChooseAndClose() throws Exception {
    StartupInitializer.init();
    File zip = dir.resolve("t.zip").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("docs/a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
      // closeEntry finishes the entry before the stream closes, and the try-with-resources then
      // writes the archive's central directory.
      zos.closeEntry();
    }
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try {
      ArchiveBrowserTree tree = new ArchiveBrowserTree(shell, true, true);
      tree.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(Object element) {
          return ((File) element).getName();
        }
      });
      assertTrue(tree.openArchive(zip));
      assertEquals(new TFile(zip), tree.getRootModel());
      // There is one top-level item, the docs folder, because the only entry sits inside it.
      assertEquals(1, tree.getTree().getItemCount());

      TFile entry = new TFile(zip, "docs/a.xml");
      // The second argument asks the viewer to reveal the selection, which means expanding docs to
      // reach the entry.
      tree.setSelection(new StructuredSelection(entry), true);
      assertEquals(entry, tree.getCurrentArchive());
      // The expected URL is the zip scheme, then the archive's file URL, then !/ and the entry
      // path.
      assertEquals("zip:" + zip.toURI().toURL() + "!/docs/a.xml",
          ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(tree.getCurrentArchive()).toString());

      // Closing the archive empties the tree, as the close command of the browser expects.
      tree.closeArchive();
      assertNull(tree.getRootModel());
    } finally {
      shell.dispose();
    }
  }
}
