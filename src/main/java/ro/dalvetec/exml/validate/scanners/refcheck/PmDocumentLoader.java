package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.internal.builder.dom.events.ExternalRefTracker;
import ro.dalvetec.ecss.internal.basic.document.refs.impl.ExternalRefTrackerImpl;
import ro.dalvetec.exml.validate.errors.ValidationErrorHandler;
import ro.dalvetec.exml.validate.errors.ValidationErrorPolicy;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.xml.catalogresolver.CatalogResolver;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.parser.ParserCreator;
import ro.dalvetec.xml.parser.ParserOptions;
import ro.dalvetec.xml.parser.SecureXMLReader;

/**
 * Parses PM files of a publication and keeps the cache of the fragments and the
 * documents parsed during the check.
 */
class PmDocumentLoader {

  /** The Logger. */
  private static final Logger log = LoggerFactory.getLogger(PmDocumentLoader.class);

  /** The Common Resources Bundle reference. */
  private static final Translator messages = I18nManager.getTranslator();
  
  /** The parser options. */
  private final ParserOptions parserOptions = new ParserOptions (true, false, false);
  
  /** Creates the external reference trackers when requested. */
  private final boolean trackExternal;
  
  /** The fragment ids of the processed files ({@code null} for files that cannot be parsed). */
  private final Map<File, Set<String>> fragmentIds = new HashMap<> ();
  /** The parsed documents kept until they are processed. */
  private final Map<File, DocumentReferences> loadedDocs = new HashMap<> ();
  /** The messages of the parsed documents kept until they are processed. */
  private final Map<File, List<DocumentPositionedInfo>> loadedMessages = new HashMap<> ();
  
  /** The files that are part of the publication being checked, or {@code null}. */
  private Set<File> allowedFiles;


  /**
   * Constructor.
   *
   * @param trackExternal Creates the external reference trackers when {@code true}.
   */
  PmDocumentLoader(boolean trackExternal) {
    this.trackExternal = trackExternal;
  }

  /**
   * Restricts document caching to the files that belong to the publication.
   * Cached documents of other files are dropped.
   *
   * @param allowedFiles The files that belong to the publication.
   */
  void restrictTo (Set<File> allowedFiles) {
    this.allowedFiles = allowedFiles;
    // Cached documents outside the set are released here. Later caching in getFragmentIds also
    // honours the set.
    this.loadedDocs.keySet ().retainAll (allowedFiles);
    this.loadedMessages.keySet ().retainAll (allowedFiles);
  }

  /**
   * Gets the references of the file, either from the cache (removing it from there)
   * or by parsing.
   *
   * @param file     The file to use for the fragments cache and disk access.
   * @param url      The URL of the file.
   * @param messages Receives the validation messages.
   * @return The document references, or {@code null} when the file cannot be parsed.
   */
  DocumentReferences getOrLoad (File file, URL url, List<DocumentPositionedInfo> messages) {
    // Removing the entry hands each cached document out once and frees it. A second call for the
    // same file parses it again.
    DocumentReferences refs = this.loadedDocs.remove (file);
    List<DocumentPositionedInfo> cachedMessages = this.loadedMessages.remove (file);
    if (cachedMessages != null) {
      messages.addAll (cachedMessages);
    }
    if (refs == null) {
      refs = parsePm (url, null, messages);
      // Records the fragment ids, or null for an unparsable file, so getFragmentIds does not parse
      // the file again.
      cacheFragments (file, refs);
    }
    return refs;
  }

  /**
   * Caches the fragments of a parsed (or unparsable) file.
   *
   * @param file The file parsed.
   * @param docRefs  The parsed document, or {@code null} when the file cannot be parsed.
   */
  void cacheFragments (File file, DocumentReferences docRefs) {
    // A null value is stored on purpose. containsKey stays true for an unparsable file, so it is
    // never parsed again.
    this.fragmentIds.put (file, docRefs == null ? null : docRefs.ids ());
  }

  /**
   * Gets the cached fragments of the file, parsing only the file when not yet processed.
   *
   * @param file The file to get the fragments from.
   * @return The fragments, or {@code null} when the file cannot be parsed.
   */
  Set<String> getFragmentIds (File file) {
    // containsKey is used instead of a null check, because a null value means the file was already
    // found unparsable.
    if (!this.fragmentIds.containsKey (file)) {
      URL url = URLUtil.convertToURL (file.getPath ());
      // The parse messages are kept with the cached document. When the module is processed, they
      // are reported with it, or a new parse supplies the messages.
      List<DocumentPositionedInfo> parseMessages = new ArrayList<> ();
      DocumentReferences docRefs = (url == null) ? null : parsePm (url, null, parseMessages);
      cacheFragments (file, docRefs);
      // Keep the parsed document so it is not parsed twice when processed: the
      // fragment check may run before the document processing
      if (docRefs != null && (this.allowedFiles == null || this.allowedFiles.contains (file))) {
        this.loadedDocs.put (file, docRefs);
        this.loadedMessages.put (file, parseMessages);
      }
    }
    return this.fragmentIds.get (file);
  }

  /**
   * Parses a PM file.
   *
   * @param url      The URL of the PM file.
   * @param reader   The reader of the file content, or {@code null} to use the resolver.
   * @param messages Receives the validation messages.
   * @return The document references, or {@code null} when the file cannot be parsed.
   */
  DocumentReferences parsePm (URL url, Reader reader, List<DocumentPositionedInfo> messages) {
    ReferenceCollector collector;
    if (reader == null) {
      CatalogResolver cr = CatalogResolverFactory.getEditorResolver ();
      // With no resolver the reader stays null, and the InputSource carries only the system id for
      // the parser to open.
      reader = (cr != null) ? cr.getReader (url) : null;
    }
    String sysId = url.toExternalForm ();
    // Tracks the external references when requested
    ExternalRefTracker externalRefTracker = trackExternal ? new ExternalRefTrackerImpl (sysId) : null;
    collector = new ReferenceCollector (externalRefTracker);
    List<DocumentPositionedInfo> parseMessages = new ArrayList<DocumentPositionedInfo> ();
    XMLReader xmlReader = createReader ();
    xmlReader.setContentHandler (collector);
    xmlReader.setDTDHandler (collector);
    xmlReader.setErrorHandler (new ValidationErrorHandler (parseMessages, new ValidationErrorPolicy(), xmlReader));
    InputSource is = (reader != null) ? new InputSource (reader) : new InputSource ();
    // The system id is set even when a reader is given. Relative entity and DTD locations resolve
    // against it.
    is.setSystemId (URLUtil.correct (sysId, false));
    try {
      // A SAXException is only logged. Whether the module fails depends on the severity of the
      // collected parse messages.
      SecureXMLReader.parse (xmlReader, is);
    } catch (SAXException ex) {
      if (log.isDebugEnabled ()) {
        log.debug (ex.getMessage (), ex);
      }
    } catch (IOException ex) {
      String msg = MessageFormat.format (
          PmDocumentLoader.messages.getString ("S1000D_module_cannot_be_read"), ex.getMessage ());
      // Severity 2 makes a read failure count as fatal in the filter below.
      parseMessages.add (new DocumentPositionedInfo (DocumentPositionedInfo.SEVERITY_ERROR, msg, sysId));
    }
    // Errors reported while parsing stop the module check
    List<DocumentPositionedInfo> fatal = parseMessages.stream ()
        .filter (i -> i.getSeverity () >= DocumentPositionedInfo.SEVERITY_ERROR)
        .collect (Collectors.toList ());
    if (!fatal.isEmpty ()) {
      for (DocumentPositionedInfo info : fatal) {
        // The fatal parse messages are re-tagged so they carry this engine's error key and name.
        info.setErrorKey (PmValidator.notWellFormed);
        info.setEngineName ("S1000D PM Validation and Completeness Check");
      }
      messages.addAll (fatal);
      return null;
    }
    // External reference problems are added only when the parse produced no fatal message.
    if (externalRefTracker != null) {
      Set<DocumentPositionedInfo> extErrors = externalRefTracker.getProblems ();
      if (extErrors != null) {
        messages.addAll (extErrors);
      }
    }
    return collector.buildResult (url);
  }

  /**
   * @return A cached grammar XML reader, or the non-validating reader as fallback.
   */
  private XMLReader createReader () {
    XMLReader reader;
    try {
      reader = ParserCreator.createGrammarCachedXMLReader(this.parserOptions, false);
    } catch (SAXException e) {
      if (log.isDebugEnabled()) {
        log.debug (e.getMessage (), e);
      }
      // Fallback when the grammar-cached reader cannot be created.
      reader = ParserCreator.newXRNoValid ();
    }
    return reader;
  }
}
