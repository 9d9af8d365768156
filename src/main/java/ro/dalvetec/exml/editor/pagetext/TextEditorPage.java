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

  /**
   * @return The document of the page.
   */
  ro.dalvetec.document.SyntaxDocumentBase getTextDocument();

  /**
   * @param wrap <code>true</code> to wrap the long lines.
   */
  void setLineWrap(boolean wrap);

  /**
   * @param color The color of the selected text.
   */
  void setSelectedTextColor(java.awt.Color color);

  /**
   * @param color The color of the selection.
   */
  void setSelectionColor(java.awt.Color color);

  /**
   * @param color The color of the caret.
   */
  void setCaretColor(java.awt.Color color);

  /**
   * @param color The color of the line numbers.
   */
  void setLineNumberForeground(java.awt.Color color);

  /**
   * @param visible <code>true</code> to show the line numbers.
   */
  void setUseLineNumbers(boolean visible);

  /**
   * @param size The tab width, in characters.
   */
  void setTabSize(int size);

  /**
   * @param useSpaces <code>true</code> to insert spaces instead of tabs.
   */
  void setUseSpacesInsteadTab(boolean useSpaces);

  /**
   * @param enabled <code>true</code> to copy the current line when nothing is selected.
   */
  void setEnabledCopyNoSelection(boolean enabled);
}
