/*
 * Exercises validation of an XML document through the main window. A broken edit is validated from
 * the menu, a fixed edit is left to validate as typed, and then Validate with checks it against a
 * schema written beside it. Results are read from the Results view through waitResult, and
 * outcomes from the editor's tooltip through waitStatus. Both poll, because validation ends after
 * the click or the edit returns.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Document &gt; Validate and Validate with for the XML editor.
 */
class DocumentValidateTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * Validate lists the problems of the edited XML document; an edit is validated as you type;
   * Validate with checks it against the schema chosen, and the editor's status tells its outcome.
   */
  @Test
  void validateAndValidateWith() throws Exception {
    // The schema lets element a hold only an optional c, so the well-formed <a><b/></a> still
    // fails against it.
    MainWindowDriver.write(dir, "s.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>"
        + "<xs:complexType><xs:sequence><xs:element name='c' minOccurs='0'/></xs:sequence></xs:complexType>"
        + "</xs:element></xs:schema>");
    main.start(MainWindowDriver.write(dir, "a.xml", "<a><b/></a>"));
    JTextComponent text = main.editorText("<a>");
    // Element b is left open, so the document is not well-formed and Validate reports it.
    SwingUtilities.invokeAndWait(() -> text.setText("<a><b></a>"));
    SwingUtilities.invokeAndWait(main.item("Document", "Validate")::doClick);
    main.waitResult("must be terminated");

    SwingUtilities.invokeAndWait(() -> text.setText("<a><b/></a>"));
    // Validated as you type, then with the schema: the editor's status tells each outcome.
    JComponent editor = (JComponent) ((JTabbedPane) main.frame.getClass().getMethod("getEditorArea")
        .invoke(main.frame)).getSelectedComponent();
    // The editor is the selected tab of the pane that getEditorArea returns, reached by
    // reflection; its tooltip carries the validation status.
    waitStatus(editor, "Validation successful");
    // click defers the menu item with invokeLater, so a dialog opened from it does not hold this
    // thread, and waitWindow then polls for the chooser.
    main.click("Document", "Validate with...");
    Window chooser = MainWindowDriver.waitWindow(".ExternalSchemaChooser");
    SwingUtilities.invokeAndWait(() -> {
      // The schema name goes into the chooser's first text field, and each button whose text is
      // Ok, in any case, is clicked.
      MainWindowDriver.find(chooser, JTextField.class).get(0).setText("s.xsd");
      for (JButton b : MainWindowDriver.find(chooser, JButton.class)) {
        if ("Ok".equalsIgnoreCase(b.getText())) {
          b.doClick();
        }
      }
    });
    // Waits first for the schema error that the unexpected b raises in the Results view, then for
    // the failed status on the editor.
    main.waitResult("cvc-complex-type.2.4.a");
    waitStatus(editor, "Validation Failed. ");
  }

  /** Waits until the editor's status (its tooltip) reads a text. */
  private static void waitStatus(JComponent editor, String status) throws Exception {
    // Polls up to 50 times, 100 ms apart (about 5 seconds), reading the tooltip on the event
    // thread; the final assertEquals reports the last text seen if it never matched.
    for (int i = 0; i < 50 && !status.equals(MainWindowDriver.onEdt(editor::getToolTipText)); i++) {
      Thread.sleep(100);
    }
    assertEquals(status, MainWindowDriver.onEdt(editor::getToolTipText));
  }
}
