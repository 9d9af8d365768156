package ro.dalvetec.template;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.ExceptCVSAndSVNFileFilter;
import ro.dalvetec.basic.io.FileComparator;
import ro.dalvetec.ecss.dita.DitaFileUtil;
import ro.dalvetec.template.TemplateCategory.TemplateTreeBuilder;

/**
 * Builds a representation of the templates that are found in given locations.
 */
public class TemplateScanner {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateScanner.class.getName());

  /**
   * Bit flags selecting the template types to include.
   */
  private int flags;

  /**
   * Used to notify the UI each time a new template is found.
   */
  private TemplateConsumer<AbstractTemplate> listener;

  /**
   * Constructor.
   *
   * @param flags    Bit flags selecting the template types to include.
   * @param listener Used to notify the UI each time a new template is found.
   */
  public TemplateScanner(int flags, TemplateConsumer<AbstractTemplate> listener) {
    this.flags = flags;
    this.listener = listener;
  }

  /**
   * Build the representation of the template folders located in the given directory.
   *
   * @param dir       The directory containing the folders that represent the template categories.
   * @param namesPath A list of the parent names.
   * @return The scanned directory converted to a category.
   */
  public Optional<TemplateCategory> scanDirectory(File dir, List<String> namesPath) {
    Optional<TemplateCategory> templateCategory = Optional.empty();
    // A null path, or one that is not a directory, gives an empty result.
    if (dir != null && dir.isDirectory()) {
      templateCategory = Optional.of(createFolderBuilder(dir, namesPath).build());
    }
    return templateCategory;
  }

  /**
   * Saves the given directory into a folder. Recursively repeats the scan on the subfolders.
   *
   * @param dir       Directory to parse.
   * @param namesPath A list of the parent names.
   * @return The category tree builder.
   */
  protected TemplateTreeBuilder createFolderBuilder(File dir, List<String> namesPath) {
    TemplateTreeBuilder templatesTree = new TemplateTreeBuilder();

    List<AbstractTemplate> templates = new ArrayList<AbstractTemplate>();
    // Sorted once here. Both the templates and the subcategories are taken from this same list.
    List<File> visibleFiles = listVisibleFiles(dir);
    // Get all files belonging to this folder
    for (File templateFile : visibleFiles) {
      // Make sure the template is a file or a folder of template type 4
      if (templateFile.isFile() || AbstractTemplate.getTemplateType(templateFile) == 4) {
        // Plain files and type 4 folders are built as templates. Other folders become
        // subcategories below.
        AbstractTemplate template = createTemplate(namesPath, templateFile);
        if (template != null) {
          templates.add(template);
        }
      }
    }

    // Validate templates only after all templates are discovered.
    templates.removeIf(editorTemplate -> !TemplateFileUtil.isValidTemplate(editorTemplate, flags));
    // The listener was already called for each built template, including those just removed by
    // validation.
    Collections.sort(templates, TemplateComparator.INSTANCE);

    templatesTree.setTemplates(templates);
    // Creates the subcategories of the current categ0ory.
    List<TemplateCategory> tmpSubCategories = new ArrayList<TemplateCategory>();
    for (File subFolder : visibleFiles) {
      // Parse all the subfolders of the current folder.
      if (subFolder.isDirectory()) {
        // Folders of template type 4 are considered templates, not categories
        if (AbstractTemplate.getTemplateType(subFolder) != 4) {
          tmpSubCategories.add(createFolderBuilder(subFolder, appendFolderName(namesPath, subFolder)).build());
        }
      }
    }
    // A subcategory is kept only if it or one of its descendants holds templates.
    tmpSubCategories.removeIf(TemplateCategory::isEmpty);
    templatesTree.setSubCategories(tmpSubCategories);
    templatesTree.setLocation(dir.getAbsolutePath());
    // namesPath must not be empty. Its last name becomes this category's name.
    templatesTree.setName(namesPath.get(namesPath.size() - 1));
    return templatesTree;
  }

  private static List<String> appendFolderName(List<String> namesPath, File subFolder) {
    // Builds a new list, so the caller's path is never modified.
    return new ImmutableList.Builder<String>()
            .addAll(namesPath)
            .add(subFolder.getName())
            .build();
  }

  /**
   * Create a template modeled by the given file.
   *
   * @param namesPath    Path to the nested categories (if any).
   * @param templateFile The file to be represented with a template.
   * @return The found template.
   */
  private AbstractTemplate createTemplate(List<String> namesPath, File templateFile) {
    AbstractTemplate template = null;
    int templateType = AbstractTemplate.getTemplateType(templateFile);
    // Each type needs its own flag bit: type 2 needs 2, type 3 needs 4, and type 4 needs 0x80. Any
    // file not matched above is still built as type 2 when flag 0x40 is set and DITA is enabled or
    // the file is a DITA file. Otherwise null is returned.
    if (templateType == 2 && ((flags & BuiltInTemplateManager.SHOW_FILE_TEMPLATES) != 0)) {
      template = buildTemplate(templateFile, 2, namesPath);
    } else if (templateType == 3 && (flags & BuiltInTemplateManager.SHOW_ARCHIVE_TEMPLATES) != 0) {
      template = buildTemplate(templateFile, 3, namesPath);
    } else if (templateType == 4 && (flags & BuiltInTemplateManager.SHOW_NEW_PROJECT) != 0) {
      template = buildTemplate(templateFile, 4, namesPath);
    } else if ((flags & BuiltInTemplateManager.SHOW_CUSTOM_TEMPLATES) != 0) {
      // This template is a dita template or the framework is dita enabled
      // In both cases we must add it as file template
      if (isDitaEnabled() || DitaFileUtil.isDitaFile(templateFile.getAbsolutePath())) {
        template = buildTemplate(templateFile, 2, namesPath);
      }
    }
    return template;
  }

  /**
   * Reads the given folder and removes the files for which there is no reason for display
   * (hidden files, svn files, etc). Sorts the filtered list.
   *
   * @param dir Folder to scan.
   * @return The visible files.
   */
  private static List<File> listVisibleFiles(File dir) {
    List<File> visibleFiles = new ArrayList<File>();
    File[] filesInThisDir = dir.listFiles(new ExceptCVSAndSVNFileFilter());
    // listFiles returns null when the folder cannot be listed, and that counts as an empty folder.
    if (filesInThisDir == null) {
      // The folder cannot be listed.
      filesInThisDir = new File[0];
    }
    for (int i = 0; i < filesInThisDir.length; i++) {
      if (!filesInThisDir[i].isHidden()) {
        // The real template.
        if (filesInThisDir[i].isFile()) {
          // Image and .properties files are left out. The properties files are read next to their
          // templates in buildTemplate.
          if (!TemplateFileUtil.isImageOrPropertiesFile(filesInThisDir[i].getName())) {
            visibleFiles.add(filesInThisDir[i]);
          }
        } else if (filesInThisDir[i].isDirectory()) {
          visibleFiles.add(filesInThisDir[i]);
        }
      }
    }
    Collections.sort(visibleFiles, new FileComparator());
    return visibleFiles;
  }

  /**
   * Reads the properties file of the template and creates a {@link AbstractTemplate} which can be added
   * to the list of templates.
   *
   * @param templateFile    Template file.
   * @param templateType    Template type.
   * @param namesPath       Contains the names of the folders.
   *
   * @return The editor template.
   */
  private AbstractTemplate buildTemplate(File templateFile, int templateType, List<String> namesPath) {
    AbstractTemplate template = null;
    String templateName = TemplateComparator.getBaseName(templateFile);
    // The properties file shares the template's base name and folder. If it is absent, all
    // metadata is null.
    File properties = new File(templateFile.getParentFile(), templateName + ".properties");
    TemplateConfigLoader propLoader = new TemplateConfigLoader(properties);
    TemplateMetadata templateProperties = propLoader.buildDescriptor();
    // Type 4 templates are skipped unless they declare no target or list "sa" in their target, in
    // any case.
    if (4 == templateType && !templateProperties.matchesTarget("sa")) {
        // Skip the templates whose target does not include "sa".
        return null;
    }
    String displayName = localizeName(templateProperties.getDisplayName());
    boolean isNestedCategory = isCategoryPathIncluded();
    // The parent names are joined, so A and B give "A / B".
    String namePath = Joiner.on(" / ").join(namesPath);
    if (2 == templateType) {
      // Create a FileTemplate.
      FileTemplate fileTemplate = new FileTemplate(templateFile, namePath, isNestedCategory);
      fileTemplate.setOtherProperties(templateProperties.getOtherProperties());
      template = fileTemplate;
    } else if (4 == templateType) {
      // Create a ProjectTemplate object
      ProjectTemplate projectTemplate = new ProjectTemplate(templateFile, namePath, isNestedCategory,
          templateProperties.getExpandEditorVariablesIncludeFilter(),
          templateProperties.getExpandEditorVariablesExcludeFilter());
      projectTemplate.setPriority(templateProperties.getPriority());
      projectTemplate.setSample(templateProperties.matchesTags("sample"));
      template = projectTemplate;
    } else {
      template = new ArchiveTemplate(templateFile, namePath, isNestedCategory);
    }

    String icon16 = templateProperties.getSmallIcon();
    String icon32 = templateProperties.getBigIcon();
    String type = templateProperties.getType();
    String prefix = templateProperties.getFilenamePrefix();
    String sufix = templateProperties.getFilenameSuffix();
    template.setMainProperties(icon16, icon32, type, prefix, sufix, displayName);
    String longDescReference = templateProperties.getLongDescriptionReference();
    if (longDescReference != null) {
      // A long description is attached only when longDescriptionReference is set.
      template.setLongDescriptionProvider(new ResourceLookup(longDescReference, templateFile), template);
    }
    // The listener is called once per built template, before createFolderBuilder validates it.
    listener.accept(template);
    return template;
  }

  /**
   * Return true to add the whole nested category path of the template to its name.
   *
   * @return true to consider the template category name along with that of the parents.
   */
  protected boolean isCategoryPathIncluded() {
    return false;
  }

  /**
   * @return true if every template file is to be added as a DITA file template.
   */
  protected boolean isDitaEnabled() {
    return false;
  }

  /**
   * @param name the name to localize.
   * @return the localized name.
   */
  protected String localizeName(String name) {
    return name;
  }
}
