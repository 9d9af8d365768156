/*
 * Replaces the whole text of the editor with its pretty-printed form and shows the message of a
 * pretty-print error.
 */
package ro.dalvetec.exml.editor.pagetext.actions;

import java.awt.event.ActionEvent;
import java.io.StringReader;

import ro.dalvetec.exml.editor.TextEditor;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Formats and indents the text of a text editor.
 */
public class PrettyPrintAction extends ApplicationAction {

  /**
   * The editor.
   */
  private final TextEditor editor;

  /**
   * Constructor.
   *
   * @param editor The editor.
   */
  public PrettyPrintAction(TextEditor editor) {
    super(translator, "Format_and_Indent", "Document");
    this.editor = editor;
  }

  @Override
  protected void exe(ActionEvent e) {
    try {
      // setText runs only when prettyPrint returns, so on a failure the text stays unchanged.
      editor.setText(editor.prettyPrint(new StringReader(editor.getText())));
    } catch (PrettyPrintException ex) {
      editor.showErrorMessage(ex.getMessage());
    }
  }
}
