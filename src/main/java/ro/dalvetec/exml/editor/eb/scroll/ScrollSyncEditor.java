package ro.dalvetec.exml.editor.eb.scroll;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.w3c.css.sac.InputSource;

import ro.dalvetec.basic.io.NonCloseableOverRewindableReader;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.io.RewindableReader;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.ResourceResolver;
import ro.dalvetec.ecss.component.CSSInputSource;
import ro.dalvetec.ecss.component.ReferenceSupport;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.css.CSSContext;
import ro.dalvetec.ecss.css.CSSDatabase;
import ro.dalvetec.ecss.css.MediaSettings;
import ro.dalvetec.ecss.css.StyleCache;
import ro.dalvetec.ecss.css.StyleSheetFactory;
import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.ecss.dom.builder.AuthorDocumentBuilder;
import ro.dalvetec.ecss.extensions.DocumentTypeExtensions;
import ro.dalvetec.ecss.extensions.api.AuthorReferenceResolver;
import ro.dalvetec.exml.editor.EditorContextBuilder;
import ro.dalvetec.exml.editor.markdown.CaretAnchor;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.EditorInternalProvider;
import ro.dalvetec.exml.validate.scanners.PopulateSchemaPoolStrategy;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.UrlResolver;
import ro.dalvetec.xml.parser.ParserOptions;

/**
 * Base class for an editor that shows converted content in an Author page and
 * keeps its scroll position synchronized with another editor.
 *
 * <p>Subclasses provide:
 * <ul>
 *   <li>{@link #getDefaultType()} – the default format</li>
 *   <li>{@link #getCurrentType()} – the format currently being rendered</li>
 * </ul>
 */
public abstract class ScrollSyncEditor implements ScrollSyncListener {

  /** Translator for messages. */
  protected static final Translator translator = I18nManager.getTranslator();

  /** Map from format to its Author editor. */
  protected final Map<TopicFormat, TagModel> editors = new EnumMap<TopicFormat, TagModel>(TopicFormat.class);

  /** Base URL of the document currently loaded in this editor. */
  protected URL baseUrl = null;
  /** Raw source text of the document currently loaded in this editor. */
  protected String sourceText = null;
  /** {@code true} when the loaded document has element lines that can be synchronized. */
  protected boolean loaded = false;
  /** Per-format exporter settings for this editor instance. */
  protected ConfigStore settings = new ConfigStore();

  /** The editor this instance is synchronized with. */
  protected EditorScrollTarget scrollTarget;

  /**
   * Set while this editor is scrolled as a result of synchronization.
   */
  protected boolean suppressBackmapping = false;

  /**
   * Set while the content is being refreshed in {@link #refreshAndSync(List, int)}.
   */
  protected boolean updatingContent = false;

  /**
   * Constructs a ScrollSyncEditor instance.
   * @param scrollTarget the editor this instance is synchronized with.
   */
  public ScrollSyncEditor(EditorScrollTarget scrollTarget) {
    this.scrollTarget = scrollTarget;
  }

  /**
   * Load content into the editor.
   * @param baseUrl The URL to use for resolving relative references
   * @param sourceText The text to load.
   * @param messages Error or warning messages to show
   * @throws Exception if the document is not loaded
   */
  public void loadDocument(URL baseUrl, String sourceText, List<DocumentPositionedInfo> messages) throws Exception {
    // A null source text leaves every field unchanged, including the loaded flag and the
    // previously shown document.
    if (sourceText != null) {
      this.baseUrl = baseUrl;
      this.sourceText = sourceText;
      TopicFormat type = getCurrentType();
      ExporterBase exporter = this.settings.getExporter(type);
      if (exporter != null) {
        try {
          String xmlContent = exporter.convert(sourceText, baseUrl != null ? baseUrl.toExternalForm() : null, true, true);
          prepareEditor(baseUrl, xmlContent, type);
        } catch (ErrorListException ex) {
          // Conversion errors are collected into the caller's list rather than propagated; the
          // editor then keeps whatever it showed before.
          messages.addAll(ex.getErrorList());
        }
      }

      // This is recomputed even when conversion failed or no exporter exists, so it reflects
      // whatever the editor for this format currently holds.
      this.loaded = ElementLines.hasElementLine(editors.get(type));
    }
  }

  /**
   * @return the default type of this editor
   */
  protected abstract TopicFormat getDefaultType();

  /**
   * @return the type being displayed by this editor
   */
  protected abstract TopicFormat getCurrentType();

  /**
   * Prepare the editor for viewing the content.
   * @param url The URL to use for resolving relative references
   * @param content The content to view
   * @param type The type of export
   * @throws Exception if the document fails to load
   */
  private void prepareEditor(URL url, String content, TopicFormat type) throws Exception {
    // An editor must already be registered for this format; a missing map entry fails here.
    ReferenceSupport controller = editors.get(type).getController().getReferenceSupport();
    if (controller != null) {
      // The controller is reset on every load. A new resolver is installed only when the
      // exporter's document type yields one.
      controller.reset();
      ExporterBase exporter = settings.getExporter(type);
      if (exporter != null) {
        DocumentTypePO docType = exporter.getDocumentType();
        if (docType != null) {
          AuthorReferenceResolver resolverExt = new DocumentTypeExtensions(docType, url).createAuthorReferenceResolver();
          if (resolverExt != null) {
            controller.setReferenceResolver(resolverExt);
          }
        }
      }
    }
    // The original, possibly null, location is passed on; the fallback is applied inside
    // updateEditor.
    updateEditor(editors.get(type), content, url != null ? url.toString() : null, type);
  }

  /**
   * Loads the content into the editor.
   * @param editor the editor to load into
   * @param content The markup content to load
   * @param location The URL to use for resolving relative references
   * @param type The type of export
   * @return {@code true}
   * @throws Exception If the document could not be loaded
   */
  private boolean updateEditor(TagModel editor, String content, String location, TopicFormat type) throws Exception {
    ExporterBase exporter = settings.getExporter(type);
    // A fixed absolute fallback lets CSS resolution and parsing work when the document has no base
    // URL. The descriptor still receives the original null location.
    String loadLocation = location != null ? location : "http://host/fake.xml";
    try {
      try {
        editor.setScrollCaretToVisible(false);
        editor.getController().setNotificationsEnabled(false);
        String path = EditorVariables.expandEditorVariables(exporter.getCssLocation(), loadLocation);
        if (path != null) {
          // A relative CSS location is resolved against the load location. If resolution returns
          // null, the expanded path is used as it stands.
          URL cssURL = UrlResolver.resolve(new URL(loadLocation), path, false, true);
          if (cssURL != null) {
            path = cssURL.toString();
          }
        }
        CSSContext csscontext = exporter.getCssContext();
        // The CSS context is built only on the first load and stored on the exporter; later loads
        // reuse it regardless of the current path.
        if (csscontext == null) {
          List<CSSInputSource> list = new ArrayList<>();
          list.add(new CSSInputSource(new InputSource(path), (byte) 0));
          csscontext = StyleSheetFactory.createContext(list.toArray(new CSSInputSource[0]), new ResourceResolver(null), false);
          exporter.setCssContext(csscontext);
        }
        CSSDatabase outputcssdb = StyleSheetFactory.createDatabase(editor.getErrorHandler(), editor.getHost(), null, null,
            editor.getViewContext(), new MediaSettings(), new StyleCache(), editor.getRenderingOptions(), true, csscontext, path);
        Object schema = null;
        // Empty content is not parsed; an empty document is loaded instead.
        if (!content.isEmpty()) {
          ParserOptions options = PopulateSchemaPoolStrategy.getInstance().borrowParserOptions();
          DocumentModel doc;
          try {
            doc = AuthorDocumentBuilder.build(new StringReader(content),
                    loadLocation, outputcssdb, null, options, null, false, null, true);
          } finally {
            // The borrowed parser options go back to the shared pool even when building the
            // document throws.
            PopulateSchemaPoolStrategy.getInstance().returnParserOptions(options);
          }

          // Document type information is derived from the content only for DITA and LightWeight
          // DITA editors without an extensions bundle. This happens before the new document is
          // set.
          if (editor.getAuthorExtensionsBundle() == null && (type == TopicFormat.DITA || type == TopicFormat.LWDITA)) {
            setAuthorContent(editor, content);
          }

          editor.setDocument(doc);
          setupDescriptor(editor, content, location);
          // Loading must not be undoable, so any edits recorded so far are dropped.
          editor.getController().getUndoManager().discardAllEdits();
        } else {
          /*
           * In case we don't have any content init the editor with an empty document.
           */
          editor.loadEmptyDocument(loadLocation);
        }
        // Converted content is never reported as a user modification.
        editor.setModified(false);
        editor.getController().setNotificationsEnabled(true);
      } catch (Exception e) {
        // On any failure, the editor is left with an empty document instead of a partially loaded
        // one, and the exception still reaches the caller.
        editor.loadEmptyDocument(loadLocation);
        throw e;
      }
    } finally {
      // Caret auto-scrolling is restored whether loading succeeded or not.
      editor.setScrollCaretToVisible(true);
    }
    // Always true; failures are signalled only by exceptions.
    return true;
  }

  /**
   * Sets up the editor context descriptor when the editor uses the internal document type provider.
   * @param editor - the editor instance
   * @param content - the content of the document.
   * @param location - the location of the document.
   */
  private static void setupDescriptor(TagModel editor, final String content, final String location) {
    // Only editors backed by the internal document type provider get an editor context here.
    if (editor.getDocumentTypeProvider() instanceof EditorInternalProvider) {
      EditorContextBuilder editorContextBuilder = new EditorContextBuilder();
      editorContextBuilder.setDescriptor(new ro.dalvetec.document.Descriptor() {
        @Override
        public URL getEditorLocation() {
          try {
            // A location that cannot be parsed as a URL, including a null one, yields null.
            return new URL(location);
          } catch (MalformedURLException e) {
            return null;
          }
        }
        @Override
        public String getContentType() {
          return "text/xml";
        }
        @Override
        public NonCloseableReader createReader() {
          // Each call returns a fresh reader positioned at the start of the content.
          return new NonCloseableStringReader(content);
        }

        @Override
        public Map<String, String> getCustomQueryParameters() {
          return null;
        }
      });
      EditorInternalProvider editorInternalProvider = (EditorInternalProvider) editor.getDocumentTypeProvider();
      editorInternalProvider.setEditorContext(editorContextBuilder.build());
      editor.getStyleSheet().updateStyles(editor.getViewContext());
      // Styles are recomputed first; the layout is redone only when the view reports that it is
      // needed.
      if(editor.getViewContext().isRelayoutNeeded()) {
        editor.getViewContext().relayout(true, true);
      }
    }
  }

  /**
   * Set the content for a markup editor.
   * @param tagModel Markup editor.
   * @param content Markup document.
   */
  private void setAuthorContent(TagModel tagModel, String content) {
    StringReader stringReader = new StringReader(content);
    RewindableReader rewindableReader = new RewindableReader(stringReader);
    final NonCloseableOverRewindableReader nonCloseableReader = new NonCloseableOverRewindableReader(rewindableReader);

    EditorContextBuilder editorContextBuilder = new EditorContextBuilder();
    editorContextBuilder.setDescriptor(new ro.dalvetec.document.Descriptor() {
      @Override
      public URL getEditorLocation() {
        return tagModel.getAuthorAccess().getEditorAccess().getEditorLocation();
      }

      @Override
      public String getContentType() {
        return "text/xml";
      }

      @Override
      public NonCloseableReader createReader() {
        // Every call returns the same reader instance, wrapped over a single rewindable reader.
        return (NonCloseableReader) nonCloseableReader;
      }
    });
    // Only the document type information from the built context is kept.
    tagModel.setDocumentTypeInfo(editorContextBuilder.build().getDocumentTypeInfo());
  }

  /**
   * Scrolls this editor to show a position of its document at the top.
   * @param target The offset of the position in the shown document.
   */
  protected abstract void scrollToTarget(int target);

  /**
   * @return the file settings
   */
  public ConfigStore getSettings() {
    return settings;
  }

  /**
   * @param settings the settings
   */
  protected void setSettings(ConfigStore settings) {
    this.settings = settings;
  }

  @Override
  public void setAutoScroll(boolean z) {
    TopicFormat type = getCurrentType();
    TagModel editor = editors.get(type);
    // Without an editor for the current format this is a no-op.
    if (editor != null) {
      editor.setAutoScroll(z);
      editor.refresh();
    }
  }

  @Override
  public void refreshAndSync(List<CaretAnchor> anchors, int sourceLine) {
    TopicFormat type = getCurrentType();
    TagModel editor = editors.get(type);
    // Nothing happens unless the loaded document has element lines to synchronize with.
    if (loaded) {
      updatingContent = true;
      suppressBackmapping = true;

      try {
        // The last argument is true only for the HTML format.
        CaretPositioner.placeCaret(anchors, editor, scrollTarget, TopicFormat.HTML == type);
        int destLine = CaretLineUtil.findTargetLine(sourceLine, editor, TopicFormat.HTML == type);
        // -1 means no matching line was found, so no scrolling is done.
        if (destLine != -1) {
          scrollToTarget(destLine);
        }
      } finally {
        // Both flags are cleared in finally, so an exception during caret placement cannot leave
        // them set.
        updatingContent = false;
        suppressBackmapping = false;
      }
    }
  }

  @Override
  public void scrollToLine(int line) {
    TopicFormat type = getCurrentType();
    TagModel editor = editors.get(type);
    if (loaded) {
      int destLine = CaretLineUtil.findTargetLine(line, editor, TopicFormat.HTML == type);

      if (destLine != -1) {
        try {
          suppressBackmapping = true;
          scrollToTarget(destLine);
        } finally {
          suppressBackmapping = false;
        }
      }
    } else {
      // With nothing to synchronize, the other editor is told to sync its scroll without
      // back-mapping.
      scrollTarget.syncScrollWithoutBackmappingNeeded();
    }
  }

}
