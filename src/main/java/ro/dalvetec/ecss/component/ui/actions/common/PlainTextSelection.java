/*
 * StringSelection subclass that adds no behaviour of its own, so the text is offered in the
 * flavors StringSelection supports.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.datatransfer.StringSelection;

/**
 * Clipboard content made of plain text, such as the Markdown converted from Author content. It is
 * offered as a string and as plain text.
 */
public class PlainTextSelection extends StringSelection {

  /**
   * @param text The text put on the clipboard.
   */
  public PlainTextSelection(String text) {
    super(text);
  }
}
