/*
 * Opens a ZIP holding a PNG entry and an XML entry in the Archive Browser view and checks the Open
 * in Image Preview action. The action is disabled for the XML selection. For the image, it points
 * the shared preview panel at the entry's zip: URL and shows the decoded picture. Swing objects
 * are created and driven through invokeAndWait. flush drains the work the tree queues on the event
 * thread before a selection is made. The after-each method closes the view and clears the
 * Application singleton.
 */
package ro.dalvetec.exml.zip.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.java.truevfs.access.TFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.editor.imagepreview.SyncImagePreviewPanel;
import ro.dalvetec.exml.zip.ArchiveTreeModel;
import ro.dalvetec.exml.zip.ArchiveTreeView;
import ro.dalvetec.exml.zip.ui.ArchiveBrowserView;

/**
 * Showing an image entry of the Archive Browser in the Image Preview.
 */
public class OpenInImagePreviewActionTest {

  @TempDir
  Path dir;

  private ArchiveBrowserView view;

  @AfterEach
  public void close() throws Exception {
    // Closing goes through the event thread, like every other call on the view.
    SwingUtilities.invokeAndWait(() -> view.closeArchiveBrowser());
    Application.setInstance(null);
  }

  /**
   * Each empty invokeAndWait returns only after everything queued before it has run. Three rounds
   * therefore also complete a chain of tasks that each queue the next, up to its third link.
   */
  private static void flush() throws Exception {
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(() -> { });
    }
  }

  /**
   * Flushes first so that the tree has finished what opening queued before getTreePath is asked
   * for the entry.
   */
  private void select(File zip, String entry) throws Exception {
    flush();
    ArchiveTreeView tree = (ArchiveTreeView) view.getArchiveBrowserTree();
    TFile file = new TFile(zip, entry);
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(((ArchiveTreeModel) tree.getModel()).getTreePath(file)));
  }

  @Test
  public void previewImageEntry() throws Exception {
    StartupInitializer.init();
    Application.setInstance(new Application());
    File zip = dir.resolve("t.zip").toFile();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 8 by 6 RGB image encoded as PNG in memory makes a real, decodable entry.
    ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("img/p.png"));
      zos.write(png.toByteArray());
      zos.closeEntry();
      // The XML entry gives a selection the action must refuse.
      zos.putNextEntry(new ZipEntry("a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
      zos.closeEntry();
    }
    SwingUtilities.invokeAndWait(() -> view = new ArchiveBrowserView());
    assertTrue(view.openArchive(zip.toURI().toURL()));

    select(zip, "a.xml");
    // A new action built on the view is checked while a.xml is selected. It must report itself
    // disabled.
    assertFalse(new OpenInImagePreviewAction(view).isEnabled());
    select(zip, "img/p.png");
    // The view's own registered action is run on the event thread with a null event.
    SwingUtilities.invokeAndWait(() -> view.getAction("Open_in_image_preview").actionPerformed(null));
    SyncImagePreviewPanel preview = SyncImagePreviewPanel.getInstance();
    // The preview panel is a shared instance, and it must now hold the image entry's zip: URL.
    assertEquals("zip:" + zip.toURI().toURL() + "!/img/p.png", preview.getImageUrl().toString());
    // The decoded image is shown: the image canvas became the view of the preview.
    assertNotNull(((JScrollPane) preview.getComponent(0)).getViewport().getView());
  }
}
