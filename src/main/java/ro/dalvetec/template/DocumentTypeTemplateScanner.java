package ro.dalvetec.template;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.extensions.AuthorBundleHolder;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.ExtensionResolver;
import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.util.StringArrayUtil;

/**
 * Specialize the {@link TemplateScanner} for the document types.
 */
public class DocumentTypeTemplateScanner extends TemplateScanner {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeTemplateScanner.class.getName());

  /**
   * The document type which owns the templates.
   */
  private DocumentTypePO documentType;

  /**
   * Caches the resource bundle per document type. computeIfAbsent stores nothing when loading
   * yields null, so that load is tried again on the next call.
   */
  private Map<DocumentTypePO, AuthorBundleHolder> bundles = new HashMap<>();

  /**
   * Constructor.
   *
   * @param documentType The document type.
   * @param flags        Bit flags selecting the template types to include.
   * @param listener     Used to notify the UI each time a new template is found.
   */
  public DocumentTypeTemplateScanner(DocumentTypePO documentType, int flags, TemplateConsumer<AbstractTemplate> listener) {
    super(flags, listener);
    this.documentType = documentType;
  }

  /**
   * Scan the document type for templates.
   *
   * @return A list containing the categories of templates.
   */
  public List<TemplateCategory> scanDocumentTemplates() {
    // Locations that do not exist or cannot be accessed are already dropped here.
    List<File> templateDirs = listTemplateDirectories(this.documentType);
    // Detect and create the categories
    List<TemplateCategory> categories = new ArrayList<TemplateCategory>();
    // For each category belonging to the document type (subdirectory in the templates directory)
    // create and populate a tree ...
    for (File dir : templateDirs) {
      // The document type name is the first element of the category path.
      // Don't add the directory name if there is only one category
      ImmutableList<String> categoryName;
      // With a single template directory the category carries only the document type name. With
      // several, each directory adds its own name after the document type name.
      if (templateDirs.size() == 1) {
        categoryName = ImmutableList.of(this.documentType.getName());
      } else {
        categoryName = ImmutableList.of(this.documentType.getName(), dir.getName());
      }
      TemplateCategory folder = buildTemplateFolder(dir, categoryName);
      // Directories without templates anywhere below them produce no category.
      if (!folder.isEmpty()) {
        categories.add(folder);
      }
    }
    return categories;
  }

  @VisibleForTesting
  TemplateCategory buildTemplateFolder(File dir, List<String> categoryName) {
    // A categoryPath read from category.properties replaces the default name list.
    List<String> newCategoryName = readCategoryPath(dir);
    if (newCategoryName != null) {
      categoryName = newCategoryName;
    }
    TemplateCategory templateCategory = createFolderBuilder(dir, categoryName).build();
    // Empty categories are returned unwrapped, so the caller can drop them.
    if (!templateCategory.isEmpty()) {
      String docTypeLocation = null;
      URL docTypeURL = documentType.getStoreLocation();
      if (docTypeURL != null) {
        // User info is cleared from the URL before it becomes the category location.
        docTypeLocation = URLUtil.clearUserInfo(docTypeURL).toExternalForm();
      }
      // Wraps the scanned category in one parent per name except the last, innermost first. For
      // the names A, B, C the result is A containing B containing the scanned folder, which
      // createFolderBuilder named C. A single name adds no parent.
      for (int i = categoryName.size() - 2; i >= 0; i--) {
        templateCategory = new TemplateCategory.TemplateTreeBuilder()
          .setName(categoryName.get(i))
          .setLocation(docTypeLocation)
          .setId(documentType.getId())
          .setDocumentType(documentType)
          .setSubCategories(ImmutableList.of(templateCategory)).build();
      }
    }
    return templateCategory;
  }

  @Override
  protected TemplateCategory.TemplateTreeBuilder createFolderBuilder(File dir, List<String> categoryName) {
    String docTypeLocation = null;
    URL docTypeURL = this.documentType.getStoreLocation();
    if (docTypeURL != null) {
      docTypeLocation = URLUtil.clearUserInfo(docTypeURL).toExternalForm();
    }

    TemplateCategory.TemplateTreeBuilder treeBuilder = super.createFolderBuilder(dir, categoryName);
    // The DocumentType Id is the PO Id.
    return treeBuilder.setLocation(docTypeLocation)
      .setId(this.documentType.getId())
      .setDocumentType(this.documentType);
  }

  /**
   * If a category.properties file exists in the folder, we read the category path
   * from that file.
   *
   * @param dir The folder.
   * @return The read category path or null.
   */
  static List<String> readCategoryPath(File dir) {
    File categoryPropFile = new File(dir, "category.properties");
    TemplateConfigLoader propFileLoader = new TemplateConfigLoader(categoryPropFile);
    // A missing category.properties gives empty properties. The path is then null and the caller
    // keeps its default names.
    String categoryPath = propFileLoader.buildDescriptor().getOtherProperties().get("categoryPath");
    List<String> folderName = null;
    if (categoryPath != null) {
      folderName = splitCategoryPath(categoryPath);
    }
    return folderName;
  }

  /**
   * If the category path contains escaping assume all the paths are escaped.
   *
   * @param categoryPath String with the category path delimited by '/'.
   * @return List of strings representing the parts of the path.
   */
  @VisibleForTesting
  static List<String> splitCategoryPath(String categoryPath) {
    List<String> folderName;
    // Escapes are parsed only when a backslash is present. A backslash keeps the next character
    // literally, so "a\/b/c" gives "a/b" and "c". A lone trailing backslash is dropped.
    if (categoryPath.contains("\\")) {
      // Parse escaped chars
      folderName = new ArrayList<>();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < categoryPath.length(); i++) {
        if (categoryPath.charAt(i) == '/') {
          folderName.add(sb.toString());
          sb.setLength(0);
        } else if (categoryPath.charAt(i) == '\\') {
          if (i < categoryPath.length() - 1) {
            i++;
            sb.append(categoryPath.charAt(i));
          }
        } else {
          sb.append(categoryPath.charAt(i));
        }
      }
      folderName.add(sb.toString());
    } else {
      // With no backslash this is a plain split on '/'.
      folderName = new ArrayList<>(Arrays.asList(categoryPath.split("/")));
    }
    // Empty parts are removed in both branches, so "/a//b/" gives "a" and "b".
    folderName.removeIf(String::isEmpty);
    return folderName;
  }

  @Override
  protected boolean isDitaEnabled() {
    return DitaSupport.isDitaDocumentType(this.documentType.getName());
  }

  @Override
  protected String localizeName(String name) {
    if (name != null && !name.isEmpty()) {
      // Null or empty names are returned unchanged, without loading a bundle.
      AuthorResourceBundle res = bundles.computeIfAbsent(this.documentType, ExtensionResolver::loadProperties);
      if (res != null) {
        name = res.composeMessage(name);
      }
    }
    return name;
  }

  @Override
  protected boolean isCategoryPathIncluded() {
    return true;
  }

  /**
   * Get all the directories in which templates files can be stored.
   *
   * @param docType This input document type owns these template directories
   * @return The directories. The ones that cannot be accessed are ignored by this method.
   */
  private static List<File> listTemplateDirectories(DocumentTypePO docType) {
    String[] templatesLocationEntries = docType.getTemplatesLocations();
    String[] templatesLocations = StringArrayUtil.split(templatesLocationEntries);
    List<File> result = new ArrayList<File>();
    for (int i = 0; i < templatesLocations.length; i++) {
      String templateLoc = templatesLocations[i];
      File directory = new File(templateLoc);
      try {
        // A path that exists but is a plain file is kept. Listing it yields nothing, so its
        // category ends up empty and is dropped.
        if (directory.exists()) {
          result.add(directory);
        } else {
          logger.debug("Templates directory cannot be found: " + templateLoc + ".The framework name is: "
                  + docType.getName());
        }
      } catch (AccessControlException e) {
        // The access check on a location may throw. That location is logged and skipped.
        logger.warn("Templates directory cannot be accessed: " + templateLoc, e);
      }
    }

    return result;
  }
}
