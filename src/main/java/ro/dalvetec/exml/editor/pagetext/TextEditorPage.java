package ro.dalvetec.exml.editor.pagetext;

import java.awt.Font;

import javax.swing.text.JTextComponent;

import ro.dalvetec.document.ComponentBindableDocument;

/**
 * A Text page over a syntax highlighted document (implemented by the text page engine).
 */
public interface TextEditorPage extends TextPage {

  /** @return The text area. */
  TextArea getTextArea();

  /** @return The active text component. */
  JTextComponent getTextComponent();

  /** @return The document of the page. */
  ComponentBindableDocument getBindableDocument();

  /** @param font The font of the page. */
  void setUsedFont(Font font);
}
