package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.exml.editor.markdown2.MarkdownToDitaConverter;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * Lightweight DITA topic exporter using {@link MarkdownToDitaConverter}.
 */
public class XditaTopicExporter extends ExporterBase {

  public XditaTopicExporter() {
    // This uses the same stylesheet and document type as DitaTopicExporter; only the label key
    // differs.
    super("${frameworks}/dita/css/edit/preview-md.css",
        "Export_xdita_topic", "text/xml", "dita");
  }

  @Override
  DocumentTypePO getDocumentType() {
    return DitaSupport.getTopicDocumentType();
  }

  /**
   * Exporting a Topic lightweight-DITA documentation.
   *
   * @param markdownContent Content of the markdown document.
   * @param sourcePath Markdown file URL.
   * @param trimSpace Trim spaces from text nodes
   * @param commentsAsHTMLComments Whether comments are exported as HTML comments.
   * @throws ErrorListException If the conversion reports errors.
   */
  @Override
  public String exportContent(
      String markdownContent, String sourcePath, boolean trimSpace,
      boolean commentsAsHTMLComments) throws ErrorListException {

    // Passing true here, where DitaTopicExporter passes false, is the only difference between the
    // two exporters' conversions.
    return MarkdownToDitaConverter.getInstance().runConversion(markdownContent, trimSpace, true,
        commentsAsHTMLComments, sourcePath, isPreviewEnabled());
  }

}
