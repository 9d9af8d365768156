package ro.dalvetec.ecss.extensions.api.webapp.cc;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.styleguide.StyleGuideAnnotation;
import ro.dalvetec.ecss.extensions.StyleGuideLocator;
import ro.dalvetec.ecss.webapp.styleguide.StyleGuideReader;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Provider of StyleGuide information.
 * 
 * <br>
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class StyleGuideInformationProvider {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(StyleGuideInformationProvider.class.getName());
  
  /**
   * <p><b>Description:</b> gets all the StyleGuide information,
   * with links separated on inline and block.</p>
   * 
   * @param documentTypeId The document type id.
   * @return The map of StyleGuideAnnotation associated with every document type id.
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public Map<String, StyleGuideAnnotation> getStyleGuideInformation(String documentTypeId) 
      throws IOException, SAXException, ParserConfigurationException {
    DocumentTypeRepository typeRepository = DocumentTypeRepository.getInstance();
    DocumentTypePO documentTypeDescriptor = typeRepository.getDocumentTypeDescriptor(documentTypeId);
    // The map is created before any lookup, so an unknown document type or a missing style guide
    // gives an empty map, never null.
    Map<String, StyleGuideAnnotation> styleGuideInfo = new HashMap<String, StyleGuideAnnotation>();
    if (documentTypeDescriptor != null) { // Check if the document type was found
      URL styleGuideURL = StyleGuideLocator.locateStyleGuideUrl(documentTypeDescriptor);
      if (styleGuideURL != null) {  // Check if the style guide URL was found
        if (logger.isDebugEnabled()) {
          // Passwords are filtered out of the URL text before it reaches the log.
          logger.debug("Loading styleguide information from file: " + URLUtil.filterPasswords(String.valueOf(styleGuideURL)));
        }
        StyleGuideReader styleGuideReader = new StyleGuideReader();
        // The reader fills styleGuideInfo in place; the method returns whatever entries it added.
        styleGuideReader.readStyleGuide(styleGuideURL.toExternalForm(), null, styleGuideInfo);
      }
    }
    return styleGuideInfo;
  }
}
