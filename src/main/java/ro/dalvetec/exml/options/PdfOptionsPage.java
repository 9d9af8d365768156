/*
 * Declares the PDF options preferences page as a tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "PDF options".
 */
public class PdfOptionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public PdfOptionsPage() {
    super(translator.getString("PDF_options"), "key.pdf.options.option.pane");
  }
}
