/*
 * Declares the PDF output preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "PDF output".
 */
public class PdfOutputPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public PdfOutputPage() {
    super(translator.getString("PDF_output"), "key.pdf.output.page");
  }
}
