package ro.dalvetec.exml.editor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.EditorContext;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * The context of a document that is not opened in an editor, read from its URL: its root
 * decides its framework, whose CSS come first, then the CSS the document associates itself.
 */
public class UrlEditorContext implements EditorContext {

  private static final Logger logger = LoggerFactory.getLogger(UrlEditorContext.class.getName());

  /**
   * The document location.
   */
  private final URL url;
  /**
   * <code>true</code> to add the CSS of the framework of the document.
   */
  private final boolean useFrameworkCSS;

  /**
   * @param url The document location.
   * @param useFrameworkCSS <code>true</code> to add the CSS of the framework of the document.
   */
  public UrlEditorContext(URL url, boolean useFrameworkCSS) {
    this.url = url;
    this.useFrameworkCSS = useFrameworkCSS;
  }

  @Override
  public CSSDescriptorPO[] getCSSDescriptors() {
    List<CSSDescriptorPO> result = new ArrayList<>();
    if (url == null) {
      return null;
    }
    SchemaLocationHandler handler = new SchemaLocationHandler(url);
    try (InputStream in = url.openStream()) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      reader.setContentHandler(handler);
      reader.setEntityResolver(CatalogResolverFactory.getEntityResolver());
      InputSource source = new InputSource(in);
      source.setSystemId(url.toExternalForm());
      reader.parse(source);
    } catch (FirstOpeningTagDetectedException e) {
      // The prolog and the root are read: that is all that is needed.
    } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
      logger.debug(e, e);
    }
    if (useFrameworkCSS && handler.getRootLocalName() != null) {
      DocumentTypePO docType = DocumentTypeRepository.getInstance().getDocumentTypePO(
          handler.getRootUri(), handler.getRootLocalName(), url.toExternalForm(), null, null,
          handler.getRootAttributes(), null);
      AuthorExtensionPO ext = docType != null ? docType.getAuthorExtension() : null;
      if (ext != null && ext.getCSSDescriptors() != null) {
        for (CSSDescriptorPO css : ext.getCSSDescriptors()) {
          result.add(css);
        }
      }
    }
    if (handler.getCssDescriptors() != null) {
      result.addAll(handler.getCssDescriptors());
    }
    return result.toArray(new CSSDescriptorPO[0]);
  }
}
