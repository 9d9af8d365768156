/*
 * Defines the base of the Markdown exporters: subclasses supply a document type and override
 * exportContent or exportSource, and callers go through convert. convert sets the preview flag for
 * the length of one conversion and then clears it. Subclass code that runs inside that conversion
 * reads the flag through isPreviewEnabled and getCss. The name key, content type, extension and
 * CSS location are fixed at construction, while the CSS context is stored later through
 * setCssContext and kept until replaced.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.ecss.css.CSSContext;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;

/**
 * Converts Markdown to one output format, for the export actions and for the preview, which
 * shows the result styled with the exporter's CSS.
 */
public abstract class ExporterBase {

  /** The CSS the preview uses, may hold editor variables such as ${frameworks}. */
  private final String cssLocation;
  /** The key of the export action's name. */
  private final String nameKey;
  /** The content type of the result. */
  private final String contentType;
  /** The file extension of the result. */
  private final String extension;
  /** The CSS context built from the CSS on the first preview, reused later. */
  private CSSContext cssContext;
  /** <code>true</code> while converting for the preview. */
  private boolean previewEnabled;

  /**
   * @param cssLocation The CSS the preview uses.
   * @param nameKey The key of the export action's name.
   * @param contentType The content type of the result.
   * @param extension The file extension of the result.
   */
  protected ExporterBase(String cssLocation, String nameKey, String contentType, String extension) {
    this.cssLocation = cssLocation;
    this.nameKey = nameKey;
    this.contentType = contentType;
    this.extension = extension;
  }

  /**
   * Convert Markdown to this exporter's format.
   *
   * @param markdown The Markdown text.
   * @param url The URL of the Markdown document, may be <code>null</code>.
   * @param preview <code>true</code> when converting for the preview: errors go into the result
   *          instead of being thrown, and source-line back-mapping is added.
   * @param backMapping <code>true</code> to add source-line back-mapping.
   * @return The converted text.
   * @throws ErrorListException When the conversion fails and errors are thrown.
   */
  public String convert(String markdown, String url, boolean preview, boolean backMapping)
      throws ErrorListException {
    // Set before the export so that subclass code called below can read it through
    // isPreviewEnabled or getCss.
    previewEnabled = preview;
    try {
      // preview is passed on as mayProduceErrors; backMapping reaches exportContent unchanged and,
      // through the default exportContent, becomes the generateIds argument of exportSource.
      return exportContent(markdown, url, preview, backMapping);
    } finally {
      // Cleared in finally, so a thrown ErrorListException or runtime exception cannot leave later
      // non-preview conversions marked as preview.
      previewEnabled = false;
    }
  }

  /**
   * Convert Markdown into a document of this format. By default renders the source through
   * {@link #exportSource(String, String, boolean, boolean)}.
   *
   * @param markdownContent The Markdown text.
   * @param sourcePath The URL of the Markdown document.
   * @param mayProduceErrors <code>true</code> to put the errors into the result.
   * @param backMapping <code>true</code> to add source-line back-mapping.
   * @return The converted text.
   * @throws ErrorListException When the conversion fails.
   */
  public String exportContent(String markdownContent, String sourcePath, boolean mayProduceErrors,
      boolean backMapping) throws ErrorListException {
    // With neither method overridden, the chain ends in the null of exportSource, so a subclass
    // must override at least one of them to produce text.
    return exportSource(markdownContent, sourcePath, mayProduceErrors, backMapping);
  }

  /**
   * Render Markdown as the source of this format. Exporters that render rather than convert
   * override this.
   *
   * @param md The Markdown text.
   * @param path The URL of the Markdown document.
   * @param mayProduceErrors <code>true</code> to put the errors into the result.
   * @param generateIds <code>true</code> to give the headings IDs.
   * @return The rendered text, <code>null</code> when this exporter does not render.
   * @throws ErrorListException When the rendering fails.
   */
  public String exportSource(String md, String path, boolean mayProduceErrors, boolean generateIds)
      throws ErrorListException {
    // Callers of the default exportContent receive this null unchanged.
    return null;
  }

  /**
   * @return The document type of the result, used for the preview.
   */
  abstract DocumentTypePO getDocumentType();

  /**
   * @return <code>true</code> while converting for the preview (comments are kept as processing
   *         instructions so the preview can show them).
   */
  public boolean isPreviewEnabled() {
    return previewEnabled;
  }

  /**
   * @return <code>true</code> when the result is for the styled preview, so the comments in the
   *         serialized result are converted for it.
   */
  protected boolean getCss() {
    // Reads the same flag as isPreviewEnabled, so it is true only during a convert call made with
    // preview set.
    return previewEnabled;
  }

  public String getNameKey() {
    return nameKey;
  }

  public String getExtension() {
    return extension;
  }

  public String getContentType() {
    return contentType;
  }

  public String getCssLocation() {
    return cssLocation;
  }

  public CSSContext getCssContext() {
    // null until setCssContext is called; this class never builds the context itself.
    return cssContext;
  }

  public void setCssContext(CSSContext cssContext) {
    this.cssContext = cssContext;
  }
}
