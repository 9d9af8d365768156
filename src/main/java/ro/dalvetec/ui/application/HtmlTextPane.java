/*
 * Editor pane that shows plain text by converting it with HtmlUtil.toHtml before storing it.
 */
package ro.dalvetec.ui.application;

import ro.dalvetec.ui.html.HtmlUtil;

/**
 * Special HTML editor pane configured to display plain text.
 */
public class HtmlTextPane extends HtmlEditorPane {

  /**
   * Constructor.
   */
  public HtmlTextPane() {
    super("text/html", "", true);
  }

  @Override
  public void setText(String text) {
    super.setText(HtmlUtil.toHtml(text));
  }

  @Override
  public String getSelectedText() {
    String txt = super.getSelectedText();
    if (txt != null) {
      // Hair space characters are removed from the selection before it is returned.
      txt = txt.replace("\u200a", "");
    }
    return txt;
  }
}
