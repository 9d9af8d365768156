package ro.dalvetec.contentcompletion.codetemplates;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypeClasspath;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;

/**
 * Lists the folders with code templates for a document type.
 * <p>
 * The <i>resources</i> directory of a stored framework and the directories of
 * the document type classpath can hold a <i>codeTemplates</i> folder with the
 * code templates:
 * 
 * <pre>
 * codeTemplates/{framework}/... <i>[framework specific]</i>
 * codeTemplates/...            <i>[shared]</i>
 * </pre>
 * 
 * Each code template is an XML file with a <code>codeTemplate</code> root
 * element. See {@link CodeTemplateLoader} for the format.
 * <p>
 * The folders are returned in search order, the first one taking precedence
 * when two templates have the same name. A framework specific folder takes
 * precedence over the shared one next to it, see
 * {@link #listFolders(DocumentTypePO)}.
 */
public class CodeTemplateFolders {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CodeTemplateFolders.class.getName());
  
  /**
   * Name of the folder containing the code templates.
   */
  public static final String CODE_TEMPLATES_DIR  = "codeTemplates";
  
  /**
   * Name of the folder holding the resources of a framework.
   */
  private static final String RESOURCES_DIR = "resources";

  /**
   * Utility class.
   */
  private CodeTemplateFolders() {
  }

  /**
   * List the code template folders of a document type, in search order.
   * 
   * @param docType The document type. When <code>null</code>, no folder is
   *          returned.
   * @return The code template folders, highest priority first, possibly empty,
   *         never <code>null</code>.
   */
  public static List<CodeTemplateFolder> listFolders(DocumentTypePO docType) {
    List<CodeTemplateFolder> folders = new ArrayList<>();
    // A null document type has no folders.
    if (docType == null) {
      return folders;
    }
    
    // Keeps absolute paths already listed, so a folder reached both through the stored resources
    // and through the classpath is scanned once.
    Set<String> added = new LinkedHashSet<>();
    // Name of the stored document type file without its extension, for example fw.framework gives
    // fw. It is null when the document type is not stored.
    String frameworkId = getStoreName(docType);
    
    // The stored framework resources come first, so they outrank every classpath directory.
    File storeFolder = getStoreFolder(docType);
    if (storeFolder != null) {
      // The resources folder of the stored framework
      File resources = new File(storeFolder, RESOURCES_DIR);
      addFolder(folders, added, resources, frameworkId);
    }
    
    DocumentTypeClasspath classpath = docType.getClasspath();
    if (classpath != null) {
      URL[] urls = null;
      // A failure resolving the classpath is logged. Folders found so far are still returned.
      try {
        urls = classpath.getUrls();
      } catch (Exception e) {
        logger.warn(e.toString(), e);
      }
      if (urls != null) {
        for (URL url : urls) {
          // Only the classpath directories are searched
          File file = DescriptorUrls.getCanonicalFile(url);
          if (file != null && file.isDirectory()) {
            addFolder(folders, added, file, frameworkId);
          }
        }        
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Code templates folders for " + docType.getName() + ": " + folders);
    }
    return folders;
  }

  /**
   * If exists, adds the <i>codeTemplates</i> sub-folder of a parent folder.
   * 
   * @param folders The output list of folders.
   * @param added Added folder paths, used to skip duplicates in the
   *          classpath.
   * @param parent The parent folder.
   * @param frameworkId The framework name, can be <code>null</code>.
   */
  private static void addFolder(List<CodeTemplateFolder> folders, Set<String> added, 
      File parent, String frameworkId) {
    File templates = new File(parent, CODE_TEMPLATES_DIR);
    if (!templates.isDirectory()) {
      return;
    }
    // The framework specific sub-folder is added before its shared parent, so it gets the higher
    // priority.
    if (frameworkId != null && !frameworkId.isEmpty()) {
      File frameworkSpecific = new File(templates, frameworkId);
      // add returns false for a path already listed, which skips the duplicate.
      if (frameworkSpecific.isDirectory() && added.add(frameworkSpecific.getAbsolutePath())) {
        folders.add(new CodeTemplateFolder(frameworkSpecific, true));
      }
    }
    if (added.add(templates.getAbsolutePath())) {
      folders.add(new CodeTemplateFolder(templates, false));
    }
  }

  /**
   * Determine if a URL points to a code template file.
   *
   * @param url The URL.
   * @return <code>true</code> when the file is a code template file from a
   *          <i>codeTemplates</i> folder.
   */
  public static boolean isTemplateUrl(URL url) {
    boolean result = false;
    if (url != null && CodeTemplateLoader.isTemplateFile(URLUtil.extractFileName(url))) {
      String path = url.getPath();
      if (path != null) {
        // The match is case sensitive and needs slashes on both sides. For example,
        // /x/codeTemplates/a.xml matches but /x/codeTemplates.xml does not.
        result = path.contains("/" + CODE_TEMPLATES_DIR + "/"); 
      }
    }
    return result;
  }
  
  /**
   * The stored framework folder (parent of the stored document type location).
   *
   * @param docType The document type.
   * @return The folder, or <code>null</code> when the document type is not stored.
   */
  private static File getStoreFolder(DocumentTypePO docType) {
    File location = DescriptorUrls.getCanonicalFile(docType.getStoreLocation());
    // Canonical location of the stored document type file. Its parent is the framework folder.
    return location != null ? location.getParentFile() : null;
  }

  /**
   * The document type name, as used to identify the framework folder.
   *
   * @param docType The document type.
   * @return The name, or <code>null</code> when the document type is not stored.
   */
  private static String getStoreName(DocumentTypePO docType) {
    URL location = docType.getStoreLocation();
    if (location == null) {
      return null;
    }
    return URLUtil.removeExtension(URLUtil.extractFileName(location));
  }
  
  /**
   * Describes one of the folders with code templates.
   */
  public static class CodeTemplateFolder {
    /**
     * Folder with the code templates.
     */
    private final File folder;
    
    /**
     * <code>true</code> when the data is specific to a framework.
     */
    private final boolean frameworkSpecific;
    
    /**
     * Constructor.
     * 
     * @param folder Folder with the code templates.
     * @param frameworkSpecific <code>true</code> when the data is specific to a framework.
     */
    CodeTemplateFolder(File folder, boolean frameworkSpecific) {
      this.folder = folder;
      this.frameworkSpecific = frameworkSpecific;
    }

    /**
     * @return Folder with the code templates.
     */
    public File getFolder() {
      return folder;
    }

    /**
     * @return <code>true</code> when the data is specific to a framework.
     */
    public boolean isFrameworkSpecific() {
      return frameworkSpecific;
    }
    
    @Override
    public String toString() {
      // Used in the debug listing of folders.
      return folder + (frameworkSpecific ? " (framework specific)" : " (shared)");
    }
  }
}
