/*
 * Drives two modal dialogs. MergeDialog.showMerge and HashReportDialog.showDialog block until the
 * dialog closes, so the later helper presses a button from a background thread 1.5 s afterwards.
 * For MergeDialog, Cancel must leave the writable file unchanged and Apply must copy the other
 * file's text over it. The hash dialog's fields are found by walking its component tree.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.ui.FileChooserCombo;

/**
 * The merge dialog of the comparison API and the hash report dialog.
 */
class MergeAndHashDialogsTest {

  @TempDir
  Path tmp;

  /**
   * Pressing Apply copies the other document over the writable one; Cancel leaves it untouched.
   */
  @Test
  void mergeDialogAppliesOrCancels() throws Exception {
    File a = Files.writeString(tmp.resolve("a.xml"), "<a>x</a>\n").toFile();
    File b = Files.writeString(tmp.resolve("b.xml"), "<a>y</a>\n").toFile();
    // Cancel runs first, so a.xml still holds x. Apply then replaces it with b.xml's y.
    assertFalse(merge(a, b, false));
    assertEquals("<a>x</a>\n", Files.readString(a.toPath()));
    assertTrue(merge(a, b, true));
    assertEquals("<a>y</a>\n", Files.readString(a.toPath()));
  }

  private static boolean merge(File a, File b, boolean apply) throws Exception {
    MergeDialog[] dialog = new MergeDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = MergeDialog.getInstance());
    // Scheduled before showMerge, because the modal call does not return until the task closes the
    // dialog.
    later(() -> {
      if (apply) {
        dialog[0].getOkButton().doClick();
      } else {
        dialog[0].doCancel();
      }
    });
    boolean[] result = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        // a.xml is the "Mine" side and b.xml the "Theirs" side. The returned flag is true only
        // when Apply was pressed.
        result[0] = dialog[0].showMerge("Merge", "Apply", true, "Mine", a.toURI().toURL(), true, false,
            "Theirs", b.toURI().toURL(), false, false, null);
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    });
    return result[0];
  }

  /**
   * Runs a task on the event thread once the modal dialog shows.
   */
  private static void later(Runnable task) {
    // Waits 1.5 s for the dialog to show, then runs the task on the event thread. A modal dialog
    // keeps dispatching events, so invokeAndWait can proceed while showMerge blocks.
    Thread t = new Thread(() -> {
      try {
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(task);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // A daemon thread does not keep the JVM alive if the task never ends.
    t.setDaemon(true);
    t.start();
  }

  /**
   * The dialog writes the hash report of the chosen directory.
   */
  @Test
  void hashReportDialogWritesReport() throws Exception {
    Path in = Files.createDirectories(tmp.resolve("in"));
    Files.writeString(in.resolve("c.txt"), "hello\n");
    File out = tmp.resolve("r").toFile();
    HashReportDialog[] dialog = new HashReportDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = HashReportDialog.getInstance());
    later(() -> {
      List<FileChooserCombo> fields = new ArrayList<>();
      collect(dialog[0].getContentPane(), FileChooserCombo.class, fields);
      // Fields are taken in component-tree order: the first is the input directory and the second
      // the report path.
      fields.get(0).setPath(in.toString());
      fields.get(1).setPath(out.getPath());
      List<JCheckBox> boxes = new ArrayList<>();
      collect(dialog[0].getContentPane(), JCheckBox.class, boxes);
      boxes.get(0).setSelected(false);
      // OK is enabled directly before the click, because doClick does nothing on a disabled
      // button.
      dialog[0].getOkButton().setEnabled(true);
      dialog[0].getOkButton().doClick();
    });
    SwingUtilities.invokeAndWait(() -> dialog[0].showDialog());
    File report = new File(out.getPath() + ".xml");
    // The report may appear after showDialog returns, so its file is polled for up to 10 s.
    for (int i = 0; i < 100 && !report.exists(); i++) {
      Thread.sleep(100);
    }
    // The same hash GenerateHashTest expects for the same c.txt content.
    assertTrue(Files.readString(report.toPath()).contains(
        "hash=\"5891b5b522d5df086d0ff0b110fbd9d21bb4fc7163af34d08286a2e846f6be03\""));
  }

  /**
   * Searches depth first. A matching component is added and its children are not searched.
   */
  private static <T> void collect(Container c, Class<T> type, List<T> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      } else if (child instanceof Container) {
        collect((Container) child, type, found);
      }
    }
  }
}
