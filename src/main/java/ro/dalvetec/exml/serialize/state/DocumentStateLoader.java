/*
 * Parses a document with a namespace-aware SAX parser, resolving its DTD through the catalog
 * entity resolver, and records a ContentSettings per element name from the DTD's element and
 * attribute declarations. DeclCollector receives the declarations and fills a single
 * ElementStateMap. load wraps that map in an EditorState whose createElementStates hands out a
 * fresh copy on each call. An element whose model contains #PCDATA is mixed, and one whose
 * xml:space attribute defaults to preserve keeps its whitespace. The two kinds of declaration can
 * arrive in any order, because each one keeps the half that the other set.
 */
package ro.dalvetec.exml.serialize.state;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Loads a document with its DTD (resolved through the catalogs) and builds from the element
 * declarations the editor state used when such documents are formatted: elements that allow
 * text are mixed, elements whose <code>xml:space</code> defaults to "preserve" keep their
 * whitespace.
 */
public final class DocumentStateLoader {

  private static final Logger logger = LoggerFactory.getLogger(DocumentStateLoader.class.getName());

  private DocumentStateLoader() {
  }

  /**
   * The state loaded for a document.
   */
  public static class LoadedDocumentState {
    /**
     * The editor state built from the declarations.
     */
    private final EditorState editorState;

    /**
     * @param editorState The editor state built from the declarations.
     */
    LoadedDocumentState(EditorState editorState) {
      this.editorState = editorState;
    }

    /**
     * @return The editor state built from the declarations.
     */
    public EditorState getEditorState() {
      return editorState;
    }
  }

  /**
   * Loads a document and the declarations of its DTD.
   *
   * @param reader The document content.
   * @param systemId The URL of the document, used to resolve its DTD.
   *
   * @return The loaded state, <code>null</code> if the document cannot be read.
   */
  public static LoadedDocumentState load(Reader reader, URL systemId) {
    // Keys use the element names as the DTD declares them, with no namespace, and the map matches
    // by local name only.
    final ElementStateMap states = new ElementStateMap(false);
    DeclCollector collector = new DeclCollector(states);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      // Registers the collector for DTD declarations. The same object is also the handler passed
      // to parse, but only its declaration callbacks are overridden here.
      parser.setProperty("http://xml.org/sax/properties/declaration-handler", collector);
      parser.getXMLReader().setEntityResolver(CatalogResolverFactory.getEntityResolver());
      InputSource source = new InputSource(reader);
      // The system ID lets relative DTD references be resolved against the document's location.
      source.setSystemId(systemId != null ? systemId.toExternalForm() : null);
      parser.parse(source, collector);
    } catch (IOException e) {
      // The DTD cannot be read: the state keeps what was declared so far.
      logger.debug(e, e);
    } catch (SAXException | ParserConfigurationException e) {
      // A parse or setup failure discards everything and returns null. An I/O failure, by
      // contrast, still returns the declarations gathered before it.
      logger.debug(e, e);
      return null;
    }
    return new LoadedDocumentState(new EditorState() {
      @Override
      public ElementStateMap createElementStates() {
        // Builds a new map on every call, so a caller that edits its copy never changes the states
        // loaded here or another caller's copy.
        ElementStateMap copy = new ElementStateMap(false);
        copy.putAll(states);
        return copy;
      }

      @Override
      public ContentSettings createTextStates(Context context) {
        // Gives no per-text settings, so texts use those of their parent element.
        return null;
      }
    });
  }

  /**
   * Collects the content settings of the declared elements.
   */
  private static class DeclCollector extends DefaultHandler implements DeclHandler {
    /**
     * The collected settings.
     */
    private final ElementStateMap states;

    /**
     * @param states The collected settings.
     */
    DeclCollector(ElementStateMap states) {
      this.states = states;
    }

    @Override
    public void elementDecl(String name, String model) {
      // E.g. (#PCDATA|b)* is mixed and (a,b)* is element-only. EMPTY and ANY hold no #PCDATA, so
      // they are element-only too.
      boolean mixed = model != null && model.contains("#PCDATA");
      ContentSettings old = states.get(new QualifiedName(name, null));
      // Keeps a preserve mode set by an earlier xml:space declaration.
      WhitespaceMode ws = old != null ? old.getWhitespaceMode() : WhitespaceMode.SPACE_DEFAULT;
      states.put(new QualifiedName(name, null), new ContentSettings(
          mixed ? ContentType.CONTENT_TYPE_MIXED : ContentType.CONTENT_TYPE_ELEMENT_ONLY, ws));
    }

    @Override
    public void attributeDecl(String eName, String aName, String type, String mode, String value) {
      // Only a default value of exactly "preserve" matters. An xml:space attribute with any other
      // default, or none, leaves the element unchanged.
      if ("xml:space".equals(aName) && "preserve".equals(value)) {
        ContentSettings old = states.get(new QualifiedName(eName, null));
        // If the element's own declaration has not arrived yet, the element is taken as mixed
        // until elementDecl replaces the type.
        ContentType ct = old != null ? old.getContentType() : ContentType.CONTENT_TYPE_MIXED;
        states.put(new QualifiedName(eName, null), new ContentSettings(ct, WhitespaceMode.SPACE_PRESERVE));
      }
    }

    @Override
    public void internalEntityDecl(String name, String value) {
      // Entities are not part of the state.
    }

    @Override
    public void externalEntityDecl(String name, String publicId, String systemId) {
      // Entities are not part of the state.
    }
  }
}
