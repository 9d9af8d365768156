/*
 * Drives the Extend button of DocumentTypesPanel, then checks the extension type it adds and how
 * ExtensionResolver rebuilds that type from its base. The panel is built and clicked on the Swing
 * event thread. A one-shot timer started before the click presses OK in DocumentTypeDialog, so the
 * dialog that Extend opens closes without a user. The second half changes the extension patch and
 * then the base, and checks that expandPatch merges both.
 */
package ro.dalvetec.exml.editor.persistance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.persistance.patcher.PatchPO;
import ro.dalvetec.exml.options.frameworks2.DocumentTypesPanel;
import ro.dalvetec.exml.options.frameworks2.DocumentTypeDialog;

/**
 * Extend in the document types preferences stores a patch over the base, applied again over
 * the base on load.
 */
class ExtensionResolverTest {

  /**
   * The extension is kept in the options with a raised priority; it keeps its own change and takes
   * the later changes of its base.
   */
  @Test
  void extendStoresAPatchOverTheBase() throws Exception {
    DocumentTypePO base = new DocumentTypePO();
    base.setName("DITA");
    base.setPriority(3);
    // The base has a store location; the extension is expected to have none.
    base.setStoreLocation(new File("fw/dita/dita.framework").getAbsoluteFile().toURI().toURL());
    // One-element array so the event-thread lambda can hand the panel back to the test thread.
    DocumentTypesPanel[] panel = new DocumentTypesPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      panel[0] = new DocumentTypesPanel();
      panel[0].setDocumentTypes(new DocumentTypePO[] {base});
    });
    // Fires once on the event thread after 500 ms to accept the dialog opened by Extend.
    Timer ok = new Timer(500, e -> DocumentTypeDialog.getInstance().doOk());
    ok.setRepeats(false);
    ok.start();
    SwingUtilities.invokeAndWait(() -> button(panel[0], "Extend").doClick());

    DocumentTypePO[] types = panel[0].getDocumentTypes();
    assertEquals(2, types.length);
    // The order of the two types is not fixed, so the extension is whichever one is not the base.
    DocumentTypePO ext = types[0] == base ? types[1] : types[0];
    assertEquals("DITA - 1", ext.getName());
    // The base priority of 3 raised by one.
    assertEquals(4, ext.getPriority());
    assertNull(ext.getStoreLocation());
    assertSame(base, ExtensionResolver.findPatchedOriginal(ext, types));

    // The description changes only in the extension patch; the catalogs change on the base after
    // extending. The expanded type shows "own", priority 4 and the base's new catalogs.
    ext.getExtensionPatch().putPatch(new PatchPO("description", "own"));
    base.setXmlCatalogs(new String[] {"catalog.xml"});
    DocumentTypePO expanded = ExtensionResolver.expandPatch(ext, Arrays.asList(types));
    assertEquals("own", expanded.getDescription());
    assertEquals(4, expanded.getPriority());
    assertArrayEquals(new String[] {"catalog.xml"}, expanded.getXmlCatalogs());
  }

  /**
   * @return The button with the text, <code>null</code> if there is none.
   */
  private static AbstractButton button(Container c, String text) {
    // Depth-first in component order; the first button whose text matches exactly wins.
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      if (child instanceof Container) {
        AbstractButton b = button((Container) child, text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}
