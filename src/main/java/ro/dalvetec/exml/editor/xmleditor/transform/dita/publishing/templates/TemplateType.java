/*
 * Lists the two kinds of publishing template, each carrying the name shown to users.
 * TemplateFactory builds the default template name from it, such as "Custom WebHelp Responsive".
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates;

/**
 * The kinds of DITA publishing templates.
 */
public enum TemplateType {
  /**
   * A template of the WebHelp Responsive output.
   */
  WEBHELP("WebHelp Responsive"),
  /**
   * A template of the PDF output based on HTML5 and CSS.
   */
  PDF("PDF (CSS-based)");

  /**
   * The name shown for the type.
   */
  private final String displayName;

  TemplateType(String displayName) {
    this.displayName = displayName;
  }

  /**
   * @return The name shown for the type.
   */
  public String getDisplayName() {
    return displayName;
  }
}
