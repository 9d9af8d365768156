package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import javax.xml.transform.TransformerConfigurationException;

import net.sf.saxon.trans.XPathException;

import org.xml.sax.SAXException;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.webapp.doctype.DocumentTypeInfoImpl;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.options.frameworks.FrameworkCompiler;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptor;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptorLoader;

/**
 * Utility class for creating a {@link DocumentTypeInfo}
 * from an <em>frameworks.exf</em> or <em>*.framework</em> file.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PRIVATE)
public class DocumentTypeInfoParser {
  
  /**
   * Constructs a {@link DocumentTypeInfo} from a <em>*.framework</em> file
   * @param frameworkFile the framework file to be read in order to construct a {@link DocumentTypeInfo}
   * @return the {@link DocumentTypeInfo} created from the <em>*.framework</em> file
   * @throws Exception if the framework file couldn't be compiled
   */
  public static DocumentTypeInfo parseFrameworkFile(File frameworkFile) throws Exception {
    // The file is always read as UTF-8.
    String content = IOUtil.readFile(frameworkFile, StandardCharsets.UTF_8.toString());
    // Document types are serialized in the Frameworks persistence model
    DocumentTypePO documentTypePO = FrameworkCompiler.parseFrameworkDocument(content);
    // The store location is set from the given file's URL.
    documentTypePO.setStoreLocation(URLUtil.correct(frameworkFile));
    return new DocumentTypeInfoImpl(documentTypePO);
  }
  
  /**
   * Constructs a {@link DocumentTypeInfo} from a <em>frameworks.exf</em> file
   * @param exfFile the framework file to be read in order to construct a {@link DocumentTypeInfo}
   * @return the {@link DocumentTypeInfo} created from the <em>frameworks.exf</em> file.
   *        If the framework it is based on is not found the method will return {@code null} 
   * @throws Exception if the framework file couldn't be compiled
   */
  public static DocumentTypeInfo parseExfFile(File exfFile) throws IOException, SAXException, TransformerConfigurationException, XPathException, Exception {
    FrameworkDescriptor frameworkDescriptor = FrameworkDescriptorLoader.loadDescriptor(DescriptorUrls.toUrl(exfFile));
    // Find out the framework name and start from there
    String frameworkName = frameworkDescriptor.getName();
    // If the descriptor has no name, basePO stays null and the framework is serialized without a
    // base.
    DocumentTypePO basePO = null;
    if (frameworkName != null) {
      // Take from cache
      DocumentTypePO[] descriptors = DocumentTypeRepository.getInstance().getDocumentTypeDescriptors();
      // Only the first cached document type whose name matches is used as the base.
      Optional<DocumentTypePO> optionBasePO = Arrays.asList(descriptors).stream()
          .filter(documentTypeDescriptor -> frameworkName.equals(documentTypeDescriptor.getName()))
          .findFirst();
      // An unknown base framework returns null instead of throwing, so callers must check the
      // result.
      if (optionBasePO.isEmpty()) {
        return null;
      }
      basePO = optionBasePO.get();
    }
    FrameworkCompiler frameworkCompiler = new FrameworkCompiler(FrameworkCompiler.CompileMode.DYNAMIC);
    // The descriptor is serialized over its base and parsed back into the persistence model, the
    // same form that parseFrameworkFile produces.
    DocumentTypePO compiledPO = FrameworkCompiler.parseFrameworkDocument(
        frameworkCompiler.serializeFramework(frameworkDescriptor, basePO));
    // The store location points to the .exf file, not to the base framework.
    compiledPO.setStoreLocation(URLUtil.correct(exfFile));
    return new DocumentTypeInfoImpl(compiledPO);
    
  }
}
