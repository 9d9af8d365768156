/*
 * Renders Markdown to an HTML document: the constructor hands the stylesheet path and output
 * format details to ExporterBase, getDocumentType resolves the HTML document type, and
 * exportSource calls the shared Markdown converter with the stylesheet from getCss.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.markdown2.MarkdownToDitaConverter;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * Exports the document to HTML.
 */
public class HtmlExportAction extends ExporterBase {
  
  /**
   * Creates the default HTML exporter. 
   */
  public HtmlExportAction() {
    super("${frameworks}/xhtml/css/xhtml-md.css","Export_html_source", "text/html", "html");
  }
  @Override
  DocumentTypePO getDocumentType() {
    // Looks up the document type by the html key alone, with every other criterion passed as null.
    return DocumentTypeRepository.getInstance().getDocumentTypePO(null, "html", null, null, null, null, null);
  }

  @Override
  public String exportSource(String md, String path, boolean recursive, boolean toMarkdown) throws ErrorListException {
    // The recursive flag is not used here; the converter gets a fixed true flag and the stylesheet
    // from getCss.
    return MarkdownToDitaConverter.getInstance().renderHtmlDocument(md, toMarkdown, path, true, getCss());
  }
}
