/*
 * Covers the new-document template chooser and TemplateUtil. The first test builds the dialog on
 * the event thread and selects the Ant Build template in its tree. It then checks the OK state,
 * the suggested file name and the document ID derived from a title hint, and always disposes the
 * dialog. The second test converts file names between two FileTemplate objects whose prefixes and
 * suffixes differ.
 */
package ro.dalvetec.exml.editor.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.template.FileTemplate;

/**
 * The new-document template chooser.
 */
public class TemplateChooserDialogTest {

  /**
   * Picking a template in the chooser: OK enables, the file name takes the template's extension,
   * the ID follows the title.
   */
  @Test
  public void pickTemplate() throws Exception {
    // The chooser is created only after StartupInitializer.init has run.
    StartupInitializer.init();
    // The dialog is created, used and disposed on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      TemplateChooserDialog dialog = TemplateChooserDialog.create();
      try {
        assertFalse(dialog.isOKButtonEnabled());
        JTree tree = findTree(dialog);
        // Expanding row 0 makes its children rows, so the loop below can reach the template.
        tree.expandRow(0);
        for (int row = 0; row < tree.getRowCount(); row++) {
          Object node = tree.getPathForRow(row).getLastPathComponent();
          // Each match sets the selection, so the last Ant Build row wins.
          if (node instanceof EditorTemplate && "Ant Build".equals(((EditorTemplate) node).getName())) {
            tree.setSelectionRow(row);
          }
        }
        assertEquals("Ant Build", dialog.getCurrentTemplate().getName());
        assertTrue(dialog.isOKButtonEnabled());
        // The default name untitled takes the Ant Build template's .xml extension.
        assertEquals("untitled.xml", dialog.getCurrentName());
        dialog.setTitleHint("My Topic");
        // "My Topic" is lower-cased and its space becomes an underscore.
        assertEquals("my_topic", dialog.getDocumentId());
      } finally {
        dialog.dispose();
      }
    });
  }

  /**
   * The prefix and suffix of the old template are replaced by those of the new one.
   */
  @Test
  public void convertFileName() {
    // Prefix "" and suffix ".xml" here, prefix "topic_" and suffix ".dita" for the topic template.
    EditorTemplate xml = new FileTemplate(new File("a.xml"), "i", false, null, null, null, "", ".xml", "A");
    EditorTemplate topic = new FileTemplate(new File("t.dita"), "i", false, null, null, "dita", "topic_", ".dita", "T");
    // untitled.xml loses "" and ".xml" to give untitled, which gains topic_ and .dita.
    assertEquals("topic_untitled.dita", TemplateUtil.convertFileName(xml, topic, "untitled.xml"));
    // The reverse strips topic_ and .dita, then adds .xml.
    assertEquals("untitled.xml", TemplateUtil.convertFileName(topic, xml, "topic_untitled.dita"));
  }

  /**
   * @return The first tree in a component.
   */
  private static JTree findTree(Component c) {
    // Depth-first: the component itself if it is a tree, else the first tree among its
    // descendants, or null.
    if (c instanceof JTree) {
      return (JTree) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTree t = findTree(child);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
