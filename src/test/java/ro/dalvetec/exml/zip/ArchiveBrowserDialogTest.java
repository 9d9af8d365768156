/*
 * Runs the modal archive chooser on the test thread while a second thread acts as the user. Once
 * the dialog shows, that thread selects first a folder and then a file entry on the event thread.
 * It records the OK state for each and the tree root, then presses OK. chooseArchive returns the
 * chosen entry's URL, and join waits for the helper thread before the recorded values are checked.
 */
package ro.dalvetec.exml.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import net.java.truevfs.access.TFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;

/**
 * The archive browser dialog: it shows the archive of a suggested entry and gives the URL of
 * the file entry chosen; a folder cannot be chosen.
 */
public class ArchiveBrowserDialogTest {

  @TempDir
  Path dir;

  @Test
  public void chooseEntry() throws Exception {
    StartupInitializer.init();
    File zip = TrueVfsArchiveUtilTest.zip(dir.resolve("t.zip").toFile(), "docs/a.xml", "<a/>");
    URL entry = new URL("zip:" + zip.toURI().toURL() + "!/docs/a.xml");
    ArchiveBrowserDialog dialog = ArchiveBrowserDialog.getInstance();
    // Each flag starts at the opposite of its expected value, so the assertions fail if the helper
    // thread never reached its checks.
    boolean[] okForFolder = {true};
    boolean[] okForFile = {false};
    Object[] root = new Object[1];
    Thread user = new Thread(() -> {
      try {
        while (!dialog.isShowing()) {
          Thread.sleep(50);
        }
        // An empty task first lets the events already queued for the newly shown dialog run before
        // the tree is read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
          ArchiveTreeView tree = dialog.getArchiveTree().archiveTree;
          ArchiveTreeModel model = (ArchiveTreeModel) tree.getModel();
          root[0] = model.getRoot();
          tree.setSelectionPath(model.getTreePath(new TFile(zip, "docs")));
          okForFolder[0] = dialog.isOKButtonEnabled();
          tree.setSelectionPath(model.getTreePath(new TFile(zip, "docs/a.xml")));
          okForFile[0] = dialog.isOKButtonEnabled();
          dialog.doOk();
        });
      } catch (Exception e) {
        // Cancelling closes the dialog so that chooseArchive returns and the test fails on its
        // assertions instead of hanging.
        dialog.doCancel();
      }
    });
    user.start();
    URL chosen = dialog.chooseArchive(entry);
    user.join();

    assertEquals(new TFile(zip), root[0]);
    assertFalse(okForFolder[0]);
    assertTrue(okForFile[0]);
    // String.valueOf turns a null result into "null", which fails the comparison instead of
    // throwing.
    assertEquals(entry.toString(), String.valueOf(chosen));
  }
}
