package ro.dalvetec.template;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.net.protocol.FileBrowsingConnection;
import ro.dalvetec.net.protocol.FolderEntryDescriptor;

/**
 * Scans a remote document type's {@code untrusted-document-templates} directories
 * for template files and builds template categories from them.
 * <p>
 * When several directories are configured, each scanned category is wrapped in a
 * {@link TemplateCategory} named after the framework.
 */
public class RemoteTemplateScanner {

  /** Logger. */
  private static final Logger LOG = LoggerFactory.getLogger(RemoteTemplateScanner.class.getName());

  /** The remote document type whose templates we scan. */
  private final RemoteDocumentTypePO documentType;

  /**
   * Constructor.
   *
   * @param documentType The remote document type.
   */
  public RemoteTemplateScanner(RemoteDocumentTypePO documentType) {
    this.documentType = documentType;
  }

  /**
   * Scans all untrusted template directories of the document type.
   *
   * @return the template categories of the document type; an empty list when there are none.
   */
  public List<TemplateCategory> getTemplateCategories() {
    // The framework directory is the boundary that every scanned directory and resource must lie
    // inside. Without a store location nothing is scanned.
    URL frameworkDirUrl = getFrameworkDirectoryUrl();
    if (frameworkDirUrl == null) {
      LOG.warn("Rejecting all untrusted template directories because the store location is not set for framework: "
          + documentType.getName());
      return Collections.emptyList();
    }

    String[] untrustedDirectories = documentType.getUntrustedDocumentTemplates();
    if (untrustedDirectories == null || untrustedDirectories.length == 0) {
      return Collections.emptyList();
    } else {
      List<URL> untrustedDirUrls = new ArrayList<URL>();
      for (String untrustedDir : untrustedDirectories) {
        // A configured entry is dropped when it cannot be made into a URL or lies outside the
        // framework directory. Logged locations have their user info cleared first.
        URL untrustedDirUrl = URLUtil.convertToURL(untrustedDir);
        if (untrustedDirUrl == null) {
          LOG.warn("Untrusted templates location cannot be converted to URL: "
              + URLUtil.clearUserInfo(untrustedDir));
        } else if (DescriptorUrls.isSubUrl(untrustedDirUrl, frameworkDirUrl)) {
          untrustedDirUrls.add(untrustedDirUrl);
        } else {
          LOG.warn("Ignoring a templates directory that is not inside the framework directory"
              + " for framework: " + documentType.getName()
              + ", directory: " + URLUtil.clearUserInfo(untrustedDirUrl).toExternalForm());
        }
      }
      String storeLocation = getStoreLocationString();
      List<TemplateCategory> rootCategories = new ArrayList<TemplateCategory>();
      // If there are several untrusted template directories, wrap the scanned categories in one
      // framework-named category
      boolean manyTemplatesDirectories = untrustedDirUrls.size() > 1;
      for (URL untrustedDirUrl : untrustedDirUrls) {
        ImmutableList<String> propertiesStack;
        if (manyTemplatesDirectories) {
          propertiesStack = ImmutableList.of(documentType.getName(), 
              DescriptorUrls.getNameWithoutSlash(untrustedDirUrl));
        } else {
          propertiesStack = ImmutableList.of(documentType.getName());
        }
        TemplateCategory directoryCategory =
            scanDirectory(untrustedDirUrl, propertiesStack, frameworkDirUrl, storeLocation);
        // We remove the empty category in order to not have it added in the list of templates
        if (!directoryCategory.isEmpty()) { 
          if (manyTemplatesDirectories) {
            directoryCategory = new TemplateCategory.TemplateTreeBuilder()
                .setName(documentType.getName())
                .setLocation(storeLocation)
                .setFrameworkId(documentType.getId())
                .setDocumentType(documentType)
                .setChildren(ImmutableList.of(directoryCategory))
                .build();
          }
          rootCategories.add(directoryCategory);
        }
      }
      return rootCategories;
    }
  }

  /**
   * Scans a single folder (and its sub-folders) and converts it into a category.
   */
  private TemplateCategory scanDirectory(
      URL directoryUrl, List<String> propertiesStack, URL frameworkDirUrl, String location) {
    List<URL> children = listChildUrls(directoryUrl);

    List<EditorTemplate> templates = new ArrayList<>();
    for (URL child : children) {
      if (!DescriptorUrls.isDirectoryUrl(child)) {
        RemoteFileTemplate template = createTemplate(child, propertiesStack, frameworkDirUrl);
        if (template != null) {
          templates.add(template);
        }
      }
    }
    // Templates are sorted with TemplateComparator; sub-categories keep the order of
    // listChildUrls.
    Collections.sort(templates, TemplateComparator.INSTANCE);

    List<TemplateCategory> subCategories = new ArrayList<>();
    for (URL child : children) {
      if (DescriptorUrls.isDirectoryUrl(child)) {
          TemplateCategory scanDirectory =
            scanDirectory(child,
              ImmutableList.<String>builder().addAll(propertiesStack).add((DescriptorUrls.getNameWithoutSlash(child)))
                  .build(),
              frameworkDirUrl, location);
        if (!scanDirectory.isEmpty()) {
          subCategories.add(scanDirectory);
        }
      }
    }

    // The category is named after the last element of the path.
    return new TemplateCategory.TemplateTreeBuilder()
        .setName(propertiesStack.get(propertiesStack.size() - 1))
        .setLocation(location)
        .setFrameworkId(documentType.getId())
        .setDocumentType(documentType)
        .setTemplates(templates)
        .setChildren(subCategories)
        .build();
  }

  /**
   * Builds a {@link RemoteFileTemplate} from a template file URL, or returns {@code null} if the
   * file is not a template.
   */
  private RemoteFileTemplate createTemplate(URL fileUrl, List<String> propertiesStack, URL frameworkDirUrl) {
    String fileName = URLUtil.extractFileName(fileUrl);
    if (fileName == null || IgnoredTemplateFiles.isIgnoredFileName(fileName)) {
      return null;
    }
    int templateType = BaseAbstractTemplate.getTemplateType(fileName);
    // Only template type 2 is accepted; every other type returns null and is skipped.
    if (templateType != 2) {
      return null;
    }
    // The sidecar metadata sits beside the file with the extension replaced, so "note.xml" reads
    // "note.properties".
    URL propertiesUrl = resolveUrl(fileUrl, URLUtil.removeExtension(fileName) + ".properties");
    TemplateMetadata metadata = new TemplateConfigLoader(propertiesUrl).buildDescriptor();

    // The inside-framework check runs on the resolved URL, but the original, possibly relative
    // reference is what gets stored.
    String smallIcon = validateResource(fileUrl, metadata.getSmallIcon(), frameworkDirUrl);
    String bigIcon = validateResource(fileUrl, metadata.getBigIcon(), frameworkDirUrl);

    // For a stack of ["Fw", "topics"] the breadcrumb is "Fw / topics".
    String breadCrumbPath = String.join(" / ", propertiesStack);
    RemoteFileTemplate fileTemplate =
        new RemoteFileTemplate(fileUrl, breadCrumbPath);
    fileTemplate.setMainProperties(smallIcon, bigIcon,
        metadata.getType(), metadata.getFilenamePrefix(), metadata.getFilenameSuffix(),
        metadata.getDisplayName());
    fileTemplate.setOtherProperties(metadata.getOtherProperties());
    String longDescriptionRef = validateResource(fileUrl, metadata.getLongDescriptionReference(), frameworkDirUrl);
    if (longDescriptionRef != null) {
      fileTemplate.setLongDescriptionProvider(
          new ResourceLookup(longDescriptionRef, fileUrl), fileTemplate);
    }
    return fileTemplate;
  }

  /**
   * Resolves a (possibly relative) resource reference against a base URL.
   */
  private static URL resolveUrl(URL baseUrl, String reference) {
    try {
      // A malformed result is logged and returns null, which the callers treat as unusable.
      return new java.net.URL(baseUrl, reference);
    } catch (java.net.MalformedURLException e) {
      LOG.warn("Could not resolve template resource path: " + reference
          + " against base URL: " + URLUtil.clearUserInfo(baseUrl), e);
      return null;
    }
  }

  /**
   * Keeps a resource reference only if it resolves to a location inside the framework directory.
   */
  private String validateResource(URL fileUrl, String reference, URL frameworkDirUrl) {
    if (reference == null) {
      return null;
    }
    URL resolved = resolveUrl(fileUrl, reference);
    if (resolved != null && DescriptorUrls.isSubUrl(resolved, frameworkDirUrl)) {
      return reference;
    }
    LOG.warn("Ignoring a template resource that is outside the framework location"
        + " for framework: " + documentType.getName());
    return null;
  }

  /**
   * Returns the URL of directory where the document type is located: the descriptor file's parent
   * directory. This is the secure boundary used for all relative resource paths.
   */
  private URL getFrameworkDirectoryUrl() {
    URL storeLocation = documentType.getStoreLocation();
    if (storeLocation == null) {
      return null;
    }
    String location = storeLocation.toExternalForm();
    // Cut after the last slash, so ".../fw/fw.framework" becomes ".../fw/". With no slash there is
    // no boundary and null is returned.
    int lastSlash = location.lastIndexOf('/');
    if (lastSlash < 0) {
      return null;
    }
    try {
      return new URL(location.substring(0, lastSlash + 1));
    } catch (MalformedURLException e) {
      LOG.warn("Could not compute framework directory URL for framework: "
          + documentType.getName(), e);
      return null;
    }
  }

  /**
   * Returns the descriptor's location with the user info removed, used as the location of the
   * template categories.
   */
  private String getStoreLocationString() {
    URL storeLocation = documentType.getStoreLocation();
    if (storeLocation == null) {
      return null;
    }
    return URLUtil.clearUserInfo(storeLocation).toExternalForm();
  }

  /**
   * Lists the direct children of a remote (or local file) directory URL.
   *
   * @param directoryUrl A URL of the directory to list.
   * @return the list of child URLs (directories end with '/'); empty list if they cannot be listed.
   */
  private static List<URL> listChildUrls(URL directoryUrl) {
    // The trailing slash matters for resolution: resolving "a.xml" against a base ending in "dir/"
    // gives "dir/a.xml", whereas without the slash "dir" itself would be replaced.
    URL urlWithSlash = DescriptorUrls.withTrailingSlashUrl(directoryUrl);
    if (urlWithSlash == null) {
      return Collections.emptyList();
    }
    List<DirectoryEntry> entries = listDirectory(urlWithSlash);
    if (entries.isEmpty()) {
      return Collections.emptyList();
    }
    List<URL> children = new ArrayList<URL>();
    for (DirectoryEntry entry : entries) {
      String name = entry.name;
      // Empty names are skipped. The ignored-name filter applies only to files, never to
      // directories.
      if (name == null || name.isEmpty()
          || (!entry.directory && IgnoredTemplateFiles.isIgnoredFileName(name))) {
        continue;
      }
      // Directory children keep a trailing '/' so they resolve beneath their parent and are told
      // apart from files later.
      String childName = entry.directory ? name + '/' : name;
      try {
        children.add(new URL(urlWithSlash, childName));
      } catch (MalformedURLException e) {
        LOG.warn("Could not build child URL for: " + name, e);
      }
    }
    // Children are ordered by name ignoring case, which fixes the sub-category order.
    children.sort(Comparator.comparing(DescriptorUrls::getNameWithoutSlash,
        String.CASE_INSENSITIVE_ORDER));
    return children;
  }

  /**
   * Lists the direct children of a directory URL.
   *
   * @param directoryUrl A URL (ending with '/') of the directory to list.
   * @return the children; empty list if the directory cannot be listed.
   */
  private static List<DirectoryEntry> listDirectory(URL directoryUrl) {
    // First, try a connection that can browse folders
    try {
      // A folder-browsing connection is tried first. Any exception falls through to the local-file
      // attempt.
      URLConnection urlConnection = directoryUrl.openConnection();
      if (urlConnection instanceof FileBrowsingConnection) {
        List<FolderEntryDescriptor> folderEntries = 
            ((FileBrowsingConnection) urlConnection).listFolder();
        List<DirectoryEntry> entries = new ArrayList<>(folderEntries.size());
        for (FolderEntryDescriptor folderEntry : folderEntries) {
          String absolutePath = folderEntry.getAbsolutePath();
          boolean directory;
          // A trailing slash marks a directory, and it is stripped before the name is extracted.
          if (absolutePath.endsWith("/")) {
            directory = true;
            absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
          } else {
            directory = false;
          }
          String child = URLUtil.extractFileName(absolutePath);
          entries.add(new DirectoryEntry(child, directory));
        }
        return entries;
      }
    } catch (Exception e) {
      LOG.debug("Could not list directory via URL connection: " + directoryUrl, e);
    }

    // If we didn't find a connection handling the directory (might be a local directory)
    File file = URLUtil.getCanonicalFileFromFileUrl(directoryUrl);
    if (file != null && file.isDirectory()) {
      File[] localChildren = file.listFiles();
      if (localChildren != null) {
        List<DirectoryEntry> entries = new ArrayList<>(localChildren.length);
        for (File child : localChildren) {
          if (!child.isHidden()) {
            entries.add(new DirectoryEntry(child.getName(), child.isDirectory()));
          }
        }
        return entries;
      }
    }

    return Collections.emptyList();
  }

  /** A directory child: its name and whether it is a sub-directory. */
  private static final class DirectoryEntry {
    final String name;
    final boolean directory;

    DirectoryEntry(String name, boolean directory) {
      this.name = name;
      this.directory = directory;
    }
  }
}
