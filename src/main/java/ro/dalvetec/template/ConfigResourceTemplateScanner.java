package ro.dalvetec.template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.workspace.api.options.ConfigResource;

/**
 * Scanner for ConfigResources that will create ConfigResourceBasedTemplate objects for each valid resource
 * and build a hierarchy of TemplateCategory objects that each contain the templates (resources) that exist in the folder.
 * 
 */
public class ConfigResourceTemplateScanner {

  private static final Logger logger = LoggerFactory.getLogger(ConfigResourceTemplateScanner.class);

  /**
   * Bit flags handed to the validity check for each template.
   */
  private final int options;

  private final TemplateConsumer<BaseAbstractTemplate> collector;

  public ConfigResourceTemplateScanner(int options, TemplateConsumer<BaseAbstractTemplate> collector) {
    this.options = options;
    this.collector = collector;
  }

  /**
   * Scans a ConfigResource folder and collects templates from it.
   *
   * @param resource The ConfigResource folder resource to scan
   * @param path The this folder path
   * @return The root category for current folder.
   */
  public Optional<TemplateCategory> scanFolder(ConfigResource resource, List<String> path) throws IOException {
    // Null and non-folder resources give an empty result rather than an exception.
    if (resource == null || !resource.isFolder()) {
      return Optional.empty();
    }
    // The path must hold at least one element, because its last entry becomes the folder name.
    return Optional.of(buildFolderTemplate(resource, path).build());
  }

  /**
   * Builds a template tree from a ConfigResource folder.
   */
  protected TemplateCategory.TemplateTreeBuilder buildFolderTemplate(ConfigResource folderResource, List<String> path)
      throws IOException {
    TemplateCategory.TemplateTreeBuilder builder = new TemplateCategory.TemplateTreeBuilder();
    List<BaseAbstractTemplate> templates = new ArrayList<>();

    // Process all resources in this folder
    List<ConfigResource> resources = listTemplateResources(folderResource);

    //Build templates from files in current folder
    for (ConfigResource resource : resources) {
      // Files and folders are handled in two passes over the same sorted list. Each folder's files
      // reach the collector before any of its subfolders' files.
      if (!resource.isFolder()) {
        ConfigResourceBasedTemplate template = createTemplate(path, resource, folderResource);
        if (template != null && TemplateFileUtil.isValidTemplate(template, options)) {
          templates.add(template);
          // The collector sees each valid template as soon as it is built, even when the
          // surrounding category is later found empty.
          collector.accept(template);
        }
      }
    }
    // Sort templates
    Collections.sort(templates, TemplateComparator.COMPARATOR);
    // Templates are re-sorted with the template comparator, which may differ from the name order
    // of the listing.
    builder.addTemplates(templates);

    //Process Sub Folders
    List<TemplateCategory> subCategories = new ArrayList<>();
    for (ConfigResource resource : resources) {
      if (resource.isFolder()) {
        // Each subfolder gets its own copy of the path so that siblings do not see each other's
        // names.
        List<String> newPath = new ArrayList<>(path);
        newPath.add(resource.getName());
        TemplateCategory subCategory = buildFolderTemplate(resource, newPath).build();

        // Subfolders with no templates anywhere below them are dropped.
        if (!subCategory.isEmpty()) {
          subCategories.add(subCategory);
        }
      }
    }
    builder.addChildren(subCategories);
    // An empty path throws IndexOutOfBoundsException here.
    builder.setFolderName(path.get(path.size() - 1));
    builder.setDescription("ConfigResource: " + folderResource.getName());

    return builder;
  }

  private List<ConfigResource> listTemplateResources(ConfigResource folderResource) throws IOException {
    List<ConfigResource> results = new ArrayList<>();
    Iterator<ConfigResource> children = folderResource.listEntries();
    while (children.hasNext()) {
      ConfigResource child = children.next();
      // Names starting with a dot are skipped for both files and folders.
      if (child.getName().startsWith(".")) {
        // Skip hidden files and folders
        continue;
      }
      if (!child.isFolder()) {
        // Image and properties files accompany templates and are not offered as templates
        // themselves.
        if (!TemplateFileUtil.isImageOrPropertiesFile(child.getName())) {
          results.add(child);
        }
      } else {
        // Always add folders.
        results.add(child);
      }
    }
    // Sorting case-insensitively by name makes the result independent of the order listEntries
    // returns.
    Collections.sort(results, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    return results;
  }
 
  /**
   * Creates an ConfigResourceBasedTemplate from a ConfigResource.
   * 
   * @param path The categories hierarchy in the config resource.
   * @param resource The current resource (which will be used in the template)
   * @param folderResource The ConfigResource directory corresponding to the current category (used to fetch properties)
   */
  private ConfigResourceBasedTemplate createTemplate(List<String> path, ConfigResource resource, ConfigResource folderResource) {
    try {
      
      ConfigResource propertiesResource = findPropertiesResource(resource, folderResource);
      // Levels are joined with " / " for the first value and "/" for the second; for example, path
      // [a, b] gives "a / b" and "a/b".
      return new ConfigResourceBasedTemplate(
          String.join(" / ", path),
          String.join("/", path),
          resource,
          propertiesResource);
    } catch (Exception e) {
      // A failure skips only this resource, and the scan goes on with the rest.
      logger.warn("Failed to create template from resource " + resource.getName(), e);
    }
    return null;
  }

  /**
   * Finds the properties resource associated with a template.
   * @param templateResource The template resource
   * @return The properties resource, or null if not found
   */
  private ConfigResource findPropertiesResource(ConfigResource templateResource, ConfigResource folderResource) {
    try {
      if (folderResource == null || !folderResource.isFolder()) {
        return null;
      }
      // Looks for the template name with its extension replaced by .properties.
      String propertiesFileName = URLUtil.removeExtension(templateResource.getName()) + ".properties";

      // The folder is listed again for each template. A listing failure yields no properties
      // rather than a failed template.
      Iterator<ConfigResource> children = folderResource.listEntries();
      while (children.hasNext()) {
        ConfigResource child = children.next();
        // The name must match exactly, including case.
        if (!child.isFolder() && child.getName().equals(propertiesFileName)) {
          return child;
        }
      }
    } catch (IOException e) {
      logger.debug("Failed to find properties resource for " + templateResource.getName(), e);
      System.out.println("Failed to find properties resource for " + templateResource.getName());

    }
    return null;
  }

}
