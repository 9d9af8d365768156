package ro.dalvetec.contentcompletion.codetemplates;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.CTItem;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Loads code templates from the <i>codeTemplates</i> sub-directories.
 * <p>
 * The templates are XML files with a root <code>codeTemplate</code> element:
 * 
 * <pre>{@code
 * <codeTemplate>
 *   <name>A code template name.</name>
 *   <description>The code template description</description>
 *   <contentType>text/xml+xsl</contentType>
 *   <accelerator>xslt.if</accelerator>
 *   <content><![CDATA[<xsl:if test="${select-node}"> ${}</xsl:if>]]></content>
 * </codeTemplate>
 * }</pre>
 * <p>
 * The elements are read by name, in any order and <i>content</i> cannot lose
 * indentation:
 * <ul>
 * <li><b>name</b> &mdash; (mandatory) the name shown in content completion
 * popups. Indentation is ignored.</li>
 * <li>Optional: <b>description</b>, <b>contentType</b> (defaults to
 * <i>text/any</i>), <b>accelerator</b>. Indentation is ignored for
 * accelerator and contentType elements.</li>
 * <li><b>content</b> &mdash; (mandatory) the text inserted (supporting the
 * <code>${...}</code> placeholders) or stored as file contents. It is
 * preserved exactly as written, it is not trimmed, as indentation is
 * meaningful.</li>
 * </ul>
 * <p>
 * All the elements must be in the {@link #NAMESPACE} namespace.
 * <p>
 * Templates are loaded from a <i>codeTemplates</i> folder resolved on the
 * document type classpath, see {@link CodeTemplateFolders}.
 */
public class CodeTemplateLoader {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CodeTemplateLoader.class.getName());

  /**
   * Target namespace of code templates.
   */
  public static final String NAMESPACE = "http://www.valtevik.com/ns/code-template";

  /**
   * The root element of a code template file.
   */
  private static final String CODE_TEMPLATE_ELEMENT = "codeTemplate";

  /**
   * Name of the element giving the name of the template.
   */
  private static final String NAME_ATTRIBUTE = "name";

  /**
   * Name of the element giving the description of the template.
   */
  private static final String DESCRIPTION_ATTRIBUTE = "description";

  /**
   * Name of the element giving the content type of the template if any.
   */
  private static final String CONTENT_TYPE_ATTRIBUTE = "contentType";

  /**
   * Name of the element giving the accelerator of the template if any.
   */
  private static final String ACCELERATOR_ATTRIBUTE = "accelerator";

  /**
   * Name of the element giving the content of the template.
   */
  private static final String CONTENT_ATTRIBUTE = "content";

  /**
   * Utility class.
   */
  private CodeTemplateLoader() {    
  }

  /**
   * Load the code templates contributed by the document type classpath.
   * 
   * @param docType The document type. When <code>null</code>, no template is
   *          loaded.
   * @return The code templates, possibly empty, never <code>null</code>.
   */
  public static List<CTItem> loadTemplatesFor(DocumentTypePO docType) {
    // Earlier folders win, by template name in a context (content type)
    Map<String, CTItem> result = new LinkedHashMap<>();
    // Folders come in search order from listFolders, and the first template seen for a merge key
    // is kept. A framework specific folder is listed before the shared folder next to it, so its
    // templates win. Within one folder, the file that sorts first by name wins.
    for (CodeTemplateFolders.CodeTemplateFolder folder : CodeTemplateFolders.listFolders(docType)) {
      for (CTItem template : collectTemplates(folder, docType)) {
        String mergeKey = mergeKeyOf(template);
        if (result.containsKey(mergeKey)) {
          if (logger.isDebugEnabled()) {
            logger.debug("Code template " + mergeKey + " from " + folder.getFolder()
                + " is shadowed by a more specific one.");
          }
        } else {
          result.put(mergeKey, template);
        }
      }
    }
    // Sorting happens only after the merge, so the shown order depends on the render string and
    // not on which folder a template came from.
    List<CTItem> templates = new ArrayList<>(result.values());
    templates.sort(Comparator.comparing(CTItem::getRenderString, String.CASE_INSENSITIVE_ORDER));
    if (logger.isDebugEnabled() && !templates.isEmpty()) {
      logger.debug("Loaded " + templates.size() + " code templates contributed by "
          + (docType != null ? docType.getName() : null));
    }
    return templates;
  }

  /**
   * Load the code templates from a directory and its sub-directories.
   *
   * @param folder Directory to load from, or <code>null</code>.
   * @return The code templates, possibly empty, never <code>null</code>.
   */
  public static List<CTItem> loadTemplatesFromDirectory(File folder) {
    List<CTItem> result = new ArrayList<>();
    // A null folder, a missing path or a plain file gives an empty list rather than an error.
    if (folder != null && folder.isDirectory()) {
      List<CTItem> collected = new ArrayList<>();
      // Always recursive and with no document type, so the loaded templates get a null framework
      // name.
      scanDirectory(folder, true, null, collected);
      Map<String, CTItem> seen = new LinkedHashMap<>();
      for (CTItem template : collected) {
        String mergeKey = mergeKeyOf(template);
        // Here duplicates come from one directory tree, not from a higher priority folder. They
        // are reported as a warning, not as shadowing.
        if (seen.containsKey(mergeKey)) {
          logger.warn("Code template " + mergeKey + " is defined more than once in " + folder
              + ", only the first one found is used.");
        } else {
          seen.put(mergeKey, template);
        }
      }
      result.addAll(seen.values());
      result.sort(Comparator.comparing(CTItem::getRenderString, String.CASE_INSENSITIVE_ORDER));
      if (logger.isDebugEnabled()) {
        logger.debug("Loaded " + result.size() + " code templates from " + folder);
      }
    }
    return result;
  }

  /**
   * Collect the code templates from one folder and its sub-directories.
   *
   * @param folder The folder to scan, in search order.
   * @param docType The document type. When <code>null</code>, the
   *          templates have no associated document type.
   * @return The collected templates, in file path order, not filtered by
   *         context.
   */
  private static List<CTItem> collectTemplates(
      CodeTemplateFolders.CodeTemplateFolder folder, DocumentTypePO docType) {
    List<CTItem> templates = new ArrayList<>();
    // Only framework specific folders are scanned recursively. A shared codeTemplates folder
    // contributes just its own files, so the codeTemplates/{framework} sub-folders of other
    // frameworks are not picked up through it.
    scanDirectory(folder.getFolder(), folder.isFrameworkSpecific(), docType, templates);
    return templates;
  }

  /**
   * Recursively collect the code templates from a directory tree.
   *
   * @param folder The directory to scan.
   * @param includeSubfolders Whether to enter the sub-directories.
   * @param docType The document type. When <code>null</code>, the
   *          templates have no associated document type.
   * @param templates Output collection of loaded templates.
   */
  private static void scanDirectory(File folder, boolean includeSubfolders, DocumentTypePO docType,
      List<CTItem> templates) {
    File[] children = folder.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read. That case is
    // treated as an empty folder.
    if (children == null) {
      return;
    }
    // listFiles gives no guaranteed order. Sorting by name makes the first-wins rule for duplicate
    // merge keys repeatable across file systems.
    Arrays.sort(children, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
    for (File child : children) {
      if (child.isDirectory()) {
        if (includeSubfolders) {
          scanDirectory(child, true, docType, templates);
        }
      } else {
        if (isTemplateFile(child.getName())) {
          try {
            CTItem template = loadTemplate(child, docType);
            if (template != null) {
              templates.add(template);
            }
          } catch (Exception e) {
            logger.warn("Cannot load the code template from " + child + ": " + e.getMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Load a code template file.
   * 
   * @param file The template file.
   * @param docType The document type. When <code>null</code>, the
   *          template has no associated document type.
   * @return The code template, or <code>null</code> when the file is not a
   *         code template.
   * 
   * @throws IOException On io error.
   * @throws SAXException On parsing error.
   * @throws ParserConfigurationException On parser configuration error.
   */
  public static CTItem loadTemplate(File file, DocumentTypePO docType)
      throws IOException, SAXException, ParserConfigurationException {
    // The root and child checks below match on local name and namespace URI. getLocalName is null
    // for nodes from a parse that is not namespace aware.
    Document doc = ParserCreator.newDocumentBuilder(true, true, true).parse(file);
    Element documentElement = doc.getDocumentElement();
    // An XML file with another root is skipped quietly at debug level, so other XML files can live
    // in these folders.
    if (documentElement == null || !isNamedElement(documentElement, CODE_TEMPLATE_ELEMENT)) {
      if (logger.isDebugEnabled()) {
        logger.debug("Not a code template file, the root element is not '" + CODE_TEMPLATE_ELEMENT
            + "' from the '" + NAMESPACE + "' namespace: " + file);
      }
      return null;
    }

    String name = getChildText(documentElement, NAME_ATTRIBUTE);
    // The name is trimmed, so a whitespace-only name counts as empty and the template is rejected.
    name = name != null ? name.trim() : name;
    // Content is never trimmed. An empty content element is accepted; only a missing one is
    // rejected.
    String content = getChildText(documentElement, CONTENT_ATTRIBUTE);
    if (name == null || name.isEmpty() || content == null) {
      logger.warn("A code template needs a non empty '" + NAME_ATTRIBUTE + "' and a '"
          + CONTENT_ATTRIBUTE + "' element: " + file);
      return null;
    }
    String description = getChildText(documentElement, DESCRIPTION_ATTRIBUTE);
    String contentType = getChildText(documentElement, CONTENT_TYPE_ATTRIBUTE);
    // A blank contentType falls back to text/any, like a missing one.
    contentType = contentType != null ? contentType.trim() : contentType;
    if (contentType == null || contentType.isEmpty()) {
      contentType = "text/any";
    }
    String accelerator = getChildText(documentElement, ACCELERATOR_ATTRIBUTE);
    // A blank accelerator becomes null, meaning the template has no accelerator.
    if (accelerator != null) {
      accelerator = accelerator.trim();
      accelerator = accelerator.isEmpty() ? null : accelerator;
    }

    // A missing description is passed as an empty string, never null.
    CTItem template = new CTItem(contentType, name, content,
        description != null ? description : "", accelerator, true);
    template.setFrameworkName(docType != null ? docType.getName() : null);
    return template;
  }

  /**
   * Determine if a file is a code template file.
   *
   * @param fileName File name or URL path.
   * @return <code>true</code> when the file has the <i>.xml</i> extension.
   */
  public static boolean isTemplateFile(String fileName) {
    // A null name is not a template file. The extension is compared to "xml" with equals.
    return fileName != null && "xml".equals(URLUtil.getExtension(fileName));
  }

  /**
   * The key by which a template overrides another one. Templates override by
   * context (render string and content type), not by their contents.
   *
   * @param template The template.
   * @return The merge key.
   */
  private static String mergeKeyOf(CTItem template) {
    // The content type is part of the key. Two templates with the same name but different content
    // types both survive.
    return CTItem.getMergeKey(template.getRenderString(), template.getContentType());
  }

  /**
   * Get the text content of the first child element with the given name. Only
   * direct children are considered. The text is returned exactly as written in
   * the document, it is not trimmed.
   * 
   * @param parent The parent element.
   * @param name Local name of the child element.
   * @return The text or <code>null</code> when there is no such child.
   */
  private static String getChildText(Element parent, String name) {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && isNamedElement((Element)child, name)) {
        // getTextContent joins the text of all descendants, CDATA included. Only the first
        // matching direct child is read; later ones with the same name are ignored.
        return child.getTextContent();
      }
    }
    return null;
  }

  /**
   * Check if an element is named.
   *
   * @param element The element to check.
   * @param name Local name of the element.
   * @return <code>true</code> when the element has the given local name and
   *          is in the code template namespace.
   */
  private static boolean isNamedElement(Element element, String name) {
    // Elements in no namespace or another namespace never match, even with the right local name.
    return name.equals(element.getLocalName()) && NAMESPACE.equals(element.getNamespaceURI());
  }
}
