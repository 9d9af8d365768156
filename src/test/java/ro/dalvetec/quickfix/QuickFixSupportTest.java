/*
 * Tests pieces of the quick-fix support. It checks the adapter for plugin fixes,
 * ObjectArrayOperationHandler removing one object from an option array, and
 * QuickFixUtil.buildFixStylesheet for a late XSL operation. It also checks TextOperationExecutor
 * setting an attribute value with an apostrophe, and QuickFixImpl.performFix when one of its
 * target documents is not open. pluginFix and Item are minimal implementations of the interfaces
 * those calls take. Tests that change the global Options or Application instance leave them
 * changed or set back in a finally block.
 */
package ro.dalvetec.quickfix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.editor.xmleditor.TextOperationExecutor;
import ro.dalvetec.exml.editor.xmleditor.operations.LateXSLOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.SetAttributeOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XMLOperationContextImpl;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XPathContextNodeInfo;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblemQuickFix;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.quickfix.generic.ObjectArrayOperation;
import ro.dalvetec.quickfix.generic.ObjectArrayOperationHandler;

/**
 * The quick-fix support calls: plugin fixes, option array fixes, the late Schematron fix.
 */
public class QuickFixSupportTest {

  /**
   * A plugin fix.
   */
  private static ValidationProblemQuickFix pluginFix(final String name) {
    // Only the name varies between the fixes built here. A null name is what makes isUsable refuse
    // the fix.
    return new ValidationProblemQuickFix() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String getDescription() {
        return null;
      }

      @Override
      public String getIconPath() {
        return null;
      }

      @Override
      public void performFix() {
        // Nothing to fix.
      }
    };
  }

  /**
   * An item of an option array.
   */
  public static class Item implements PersistentObject {
    /** The name. */
    String name;

    /** @param name The name. */
    Item(String name) {
      this.name = name;
    }

    @Override
    public Object clone() {
      return new Item(name);
    }

    @Override
    public boolean equals(Object obj) {
      // Equality by name lets the separate Item("B") given to the operation match the stored one.
      // It also lets assertArrayEquals compare items by value. The name must not be null, since
      // equals and hashCode dereference it.
      return obj instanceof Item && ((Item) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
      // The hash comes from the name, consistent with equals.
      return name.hashCode();
    }
  }

  /**
   * A plugin fix gets a custom ID and the generic icon; one with no name is not usable.
   */
  @Test
  public void testPluginFix() {
    ValidationProblemQuickFixAdapter adapter = new ValidationProblemQuickFixAdapter(pluginFix("Fix X"));
    // Only the prefix of the generated ID is fixed; the rest is not checked.
    assertTrue(adapter.getFixId().startsWith("Custom_Fix_"));
    assertEquals(QuickFixType.CUSTOM_QF, adapter.getQuickFixType());
    assertEquals("/images/QuickFix16.png", QuickFixUtil.getFixIconPath(adapter));
    assertTrue(ValidationProblemQuickFixAdapter.isUsable(pluginFix("Fix X")));
    assertFalse(ValidationProblemQuickFixAdapter.isUsable(pluginFix(null)));
  }

  /**
   * Removing an object from an option array leaves the others.
   */
  @Test
  public void testObjectArrayOperation() throws Exception {
    String key = "quick.fix.test.items";
    Options.getInstance().setObjectArrayProperty(key, new Item[] {new Item("A"), new Item("B")});
    // After the operation is applied, reading the key back as Item objects gives only A.
    new ObjectArrayOperationHandler().applyOperations(new ObjectArrayOperation(key, Item.class, new Item("B"), false));
    assertArrayEquals(new Item[] {new Item("A")}, Options.getInstance().getObjectArrayProperty(key, Item.class));
  }

  /**
   * The late fix stylesheet imports the compiled Schematron and passes the user entries escaped;
   * a compiled Schematron that is not a local file is refused.
   */
  @Test
  public void testLateFixStylesheet(@TempDir Path dir) throws Exception {
    // The compiled stylesheet must exist as a local file, even empty, for the import to be built.
    File compiled = Files.createFile(dir.resolve("compiled.xsl")).toFile();
    LateXSLOperation op = new LateXSLOperation(compiled.toURI().toString(), "fix", "/a[1]", "execLate",
        "entries", "fixId", "f1");
    // The entry "a'b" becomes the XPath string literal 'a''b', with the inner apostrophe doubled.
    // Inside the select attribute the apostrophes may also be written as &apos;, so either form is
    // accepted.
    String xsl = QuickFixUtil.buildFixStylesheet(op, new String[] {"a'b"});
    assertTrue(xsl.contains("version=\"3.0\""));
    assertTrue(xsl.contains("<xsl:import href=\"" + compiled.toURI().toString() + "\"/>"));
    assertTrue(xsl.contains("select=\"&apos;a&apos;&apos;b&apos;\"") || xsl.contains("select=\"'a''b'\""));

    // An http location is not a local file, so building the stylesheet throws
    // IllegalArgumentException.
    LateXSLOperation remote = new LateXSLOperation("http://h/c.xsl", "fix", "/a", "e", "u", "l", "f");
    assertThrows(IllegalArgumentException.class, () -> QuickFixUtil.buildFixStylesheet(remote, new String[0]));
  }

  /**
   * A fix setting a value with an apostrophe in a single-quoted attribute keeps the text well-formed.
   */
  @Test
  public void testSetAttributeInSingleQuotes() throws Exception {
    PlainDocument doc = new PlainDocument();
    doc.insertString(0, "<a title='x'/>", null);
    // The attribute is delimited by apostrophes, so the apostrophe in "it's" is written as &apos;
    // to keep the markup well-formed.
    new TextOperationExecutor(doc).executeOperation(new SetAttributeOperation("title", null, "it's",
        new XMLOperationContextImpl(new XPathContextNodeInfo("/a"), null)));
    assertEquals("<a title='it&apos;s'/>", doc.getText(0, doc.getLength()));
  }

  @Test
  public void testFixOnAClosedDocumentChangesNone(@TempDir Path dir) throws Exception {
    // An empty anonymous Application is installed globally, and the finally block sets the
    // instance back to null.
    Application.setInstance(new Application() {
    });
    try {
      Path a = Files.writeString(dir.resolve("a.xml"), "<a/>");
      EditorArea area = new EditorArea();
      EditorAreaManager manager = new EditorAreaManager(area);
      Application.getInstance().setEditorManager(manager);
      // Only a.xml is opened. b.xml is never created, so the second operation below targets a
      // document that is not open.
      area.open(a.toUri().toURL());
      QuickFixImpl fix = new QuickFixImpl("Fix", null, QuickFixType.ADD_QF);
      for (Path p : new Path[] {a, dir.resolve("b.xml")}) {
        fix.addQuickFixOperation(p.toUri().toURL().toExternalForm(), new SetAttributeOperation("x", null, "1",
            new XMLOperationContextImpl(new XPathContextNodeInfo("/a"), null)));
      }
      // performFix returns false, and the open document still reads "<a/>", so the operation for
      // the open file was not applied either.
      assertFalse(fix.performFix());
      // Ten characters hold "<a/>", and the text is taken from the number of characters read.
      char[] text = new char[10];
      int n = manager.getSelectedEditor().createReader().read(text);
      assertEquals("<a/>", new String(text, 0, n));
    } finally {
      Application.setInstance(null);
    }
  }
}
