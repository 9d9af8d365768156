/*
 * Runs SchemaSelectionDialog on the Swing event thread and checks what its OK action writes back
 * into a ValidationUnit. The same singleton dialog is initialised twice: once from a unit that
 * already has a schema, and once from a unit with none, with relative paths shown the second time.
 */
package ro.dalvetec.exml.editor.jsonanchor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.validate.ValidationUnit;
import ro.dalvetec.exml.editor.validate.ValidationUnitSchema;

/**
 * Choosing the schema of a JSON validation unit.
 */
public class SchemaSelectionDialogTest {

  /**
   * Without relative paths OK gives the unit a JSON schema; with them OK only records the path.
   */
  @Test
  public void testSchemaOfUnit() throws Exception {
    // Checked exceptions are rethrown unchecked so the lambda fits Runnable; invokeAndWait passes
    // any failure back to the test thread.
    SwingUtilities.invokeAndWait(() -> {
      try {
        ValidationUnit unit = new ValidationUnit("${currentFileURL}", null, null, null, null,
            new ValidationUnitSchema("file:/s/a.json", 10, null));
        SchemaSelectionDialog dialog = SchemaSelectionDialog.getInstance();
        dialog.initFromUnit(unit, new URL("file:/d/doc.json"), null);
        dialog.setRelativePathsVisible(false);
        dialog.doOk();
        assertEquals("file:/s/a.json", unit.getValidationSchema().getURI());
        assertEquals(10, unit.getValidationSchema().getType());

        ValidationUnit other = new ValidationUnit("${currentFileURL}", null, null, null, null, null);
        dialog.initFromUnit(other, new URL("file:/d/doc.json"), null);
        dialog.setRelativePathsVisible(true);
        dialog.doOk();
        // With relative paths shown, OK gives the unit no schema at all.
        assertNull(other.getValidationSchema());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }
}
