/*
 * Writes a frameworks folder with one .framework file holding a single document type and points
 * the program at it through a system property. It then checks the Preferences page that lists the
 * types and the FrameworkFileStore that loads and saves them. Each test calls frameworkWithOneType
 * first. tearDown undoes the property, the frameworks folder setting and the document type
 * repository, so later tests do not see type T.
 */
package ro.dalvetec.exml.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.options.OptionsFileIO;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The Document Type Association page of the Preferences dialog, over the document types kept in
 * the .framework files of the frameworks folder.
 */
public class DocumentTypesOptionPaneTest {

  @TempDir
  Path dir;

  @AfterEach
  public void tearDown() {
    System.clearProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY);
    EditorVariables.resetFrameworksDir();
    DocumentTypeRepository.clearInstanceTest();
  }

  /**
   * @return The .framework file holding the document type "T", in a frameworks folder that the
   *         program uses.
   */
  private File frameworkWithOneType() throws Exception {
    // The file lies one folder below dir, as a framework in its own subfolder.
    File file = new File(dir.toFile(), "t/t.framework");
    DocumentTypePO type = new DocumentTypePO();
    type.setName("T");
    type.setPriority(DocumentTypePO.DEFAULT_PRIORITY);
    Map<String, Object> values = new HashMap<>();
    values.put("document.types", new DocumentTypePO[] {type});
    // Saves an options map whose only key, document.types, holds an array with type T.
    OptionsFileIO.save(null, values, file, null, false);
    System.setProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY, dir.toUri().toString());
    EditorVariables.resetFrameworksDir();
    return file;
  }

  @Test
  public void thePageListsTheTypesOfTheFrameworkFiles() throws Exception {
    frameworkWithOneType();
    Options options = new Options() {};
    SwingUtilities.invokeAndWait(() -> {
      PreferencesDialog dialog = new PreferencesDialog(options);
      try {
        assertTrue(dialog.selectPane(DocumentTypesOptionPane.KEY));
        // The table is found by searching the page component; column 1 holds the type name, and
        // the only row starts selected.
        JTable table = find(dialog.getTree().findPane(DocumentTypesOptionPane.KEY).getEditorComponent());
        assertEquals(1, table.getRowCount());
        assertEquals("T", table.getValueAt(0, 1));
        assertEquals(0, table.getSelectedRow());
      } finally {
        dialog.dispose();
      }
    });
  }

  @Test
  public void aFrameworkFileLeftWithoutTypesIsDeleted() throws Exception {
    File file = frameworkWithOneType();
    FrameworkFileStore store = new FrameworkFileStore();
    DocumentTypePO[] loaded = (DocumentTypePO[]) store.loadObjects("document.types", null);
    assertEquals("T", loaded[0].getName());
    // Each loaded type keeps the location of the file it came from, here t/t.framework.
    assertEquals(file.toURI().toURL().getPath(), loaded[0].getStoreLocation().getPath());
    // The only type is left out: nothing stays in the options, and the file is now empty.
    assertEquals(0, ((Object[]) store.setObject("document.types", new DocumentTypePO[0])).length);
    // Saving when no types are left for that file deletes the file instead of writing an empty
    // one.
    store.saveModifiedFrameworks(null);
    assertFalse(file.exists());
  }

  /**
   * c itself is tested before its children; the first JTable in depth-first order is returned, or
   * null if there is none.
   */
  private static JTable find(Component c) {
    if (c instanceof JTable) {
      return (JTable) c;
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        JTable t = find(k);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
