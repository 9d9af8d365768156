/*
 * Builds the tree of template categories shown when creating a new document or project, driven by
 * a bitmask of SHOW_* flags. collectCategories gathers, in order, user directory categories, a
 * "Popular" tree pruned from the framework categories, the static new-document lists, a
 * new-project entry, global templates from the install folder and the framework root, then puts a
 * recently used category in front and drops empty ones. The built-in and XML lists are static and
 * filled lazily on first request through a list that keeps only templates the components validator
 * accepts. One TemplateChangeTracker is shared by every scanner in a collectCategories call, so
 * recently used entries can be matched against all scanned templates. getTemplatesFromConfigs
 * separately scans config resources and merges the categories they produce.
 */
package ro.dalvetec.template;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorExt;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.TemplateContents;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.options.ConfigResource;
import ro.dalvetec.exml.workspace.api.templates.TemplateManager;
import ro.dalvetec.exml.workspace.api.templates.TemplatesCategory;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.options.SerializableList;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * BuiltInTemplateManager handles the collection of templates from various
 * locations, including file-based templates, framework-specific (built-in) templates,
 * and remote (archive) templates. It also provides utilities for categorizing and filtering
 * these templates based on specified criteria.
 *
 */
public class BuiltInTemplateManager implements TemplateManager {

  /**
   * Tag value looked for in the comma-separated "tags" property of file templates by
   * getPopularTemplates.
   */
  private static final String POPULAR_TAG = "popular";

  /**
   * Used in this class to log IOExceptions raised while scanning config resources.
   */
  static final Logger LOG = LoggerFactory.getLogger(BuiltInTemplateManager.class.getName());

  /**
   * The name of the DITA topic template.
   */
  public static final String DITA_TYPE = "dita";

  /**
   * The name of the Markdown template.
   */
  public static final String MARKDOWN_TYPE = "Markdown";
  

  /**
   * Simple object which is able to translate text.
   */
  protected static final Translator translator;
  static {
    // Resolved once, when the class is initialised; display names in the lazily filled static
    // lists are translated on the first fill and then kept.
    translator = I18nManager.getTranslator();
  }

  /**
   * Show built-in options for new documents.
   */
  public static final int SHOW_DEFAULTS = 1 << 0;

  /**
   * Show file templates.
   */
  public static final int SHOW_FILE_TEMPLATES = 1 << 1;

  /**
   * Show archive templates.
   */
  public static final int SHOW_ARCHIVE_TEMPLATES = 1 << 2;

  /**
   * Show recently used templates.
   */
  public static final int SHOW_RECENTLY_USED = 1 << 3;

  /**
   * Show eclipse defaults.
   */
  public static final int SHOW_ECLIPSE_DEFAULTS = 1 << 4;

  /**
   * Show only templates for dita documents.
   */
  public static final int SHOW_ONLY_DITA_TEMPLATES = 1 << 5;

  /**
   * Show custom templates.
   */
  public static final int SHOW_CUSTOM_TEMPLATES = 1 << 6;

  /**
   * Show new project options.
   */
  public static final int SHOW_NEW_PROJECT = 1 << 7;
  
  /**
   * Show remote (archive) templates.
   */
  public static final int SHOW_REMOTE_TEMPLATES = 1 << 8;
  /**
   * Built in templates.
   */
  private static final List<EditorTemplate> BUILT_IN_TEMPLATES = new ValidatingTemplateList();

  /**
   * XML templates.
   */
  private static final List<EditorTemplate> XML_TEMPLATES = new ValidatingTemplateList();

  /**
   * <code>xml_cutomization_page_id</code>
   */
  public static final String XML_CUSTOMIZATION_PAGE_ID = "xml_cutomization_page_id";

  /**
   * <code>xsl_customization_page_id</code>
   */
  public static final String XSL_CUSTOMIZATION_PAGE_ID = "xsl_customization_page_id";

  /**
   * <code>xsd_customization_page_id</code>
   */
  public static final String XSD_CUSTOMIZATION_PAGE_ID = "xsd_customization_page_id";

  /**
   * <code>sch_customization_page_id</code>
   */
  public static final String SCH_CUSTOMIZATION_PAGE_ID = "sch_customization_page_id";

  /**
   * <code>xspec_customization_page_id</code>
   */
  public static final String XSPEC_CUSTOMIZATION_PAGE_ID = "xspec_customization_page_id";

  /**
   * <code>xproc_customization_page_id</code>
   */
  public static final String XPROC_CUSTOMIZATION_PAGE_ID = "xproc_customization_page_id";
  /**
   * <code>json_customization_page_id</code>
   */
  public static final String JSON_CUSTOMIZATION_PAGE_ID = "json_customization_page_id";
  /**
   * <code>json_schema_customization_page_id</code>
   */
  public static final String JSON_SCHEMA_CUSTOMIZATION_PAGE_ID = "json_schema_customization_page_id";
  /**
   * <code>yaml_customization_page_id</code>
   */
  public static final String YAML_CUSTOMIZATION_PAGE_ID = "yaml_customization_page_id";
  /**
   * The default "XSPEC" template.
   */
  public static final EditorTemplate XSPEC_TEMPLATE = new SimpleEditorTemplate("XSLT Unit Test", "xspec", null,
      XSPEC_CUSTOMIZATION_PAGE_ID);

  /**
   * The templates installation directory.
   */
  private static final File TEMPLATES_DIRECTORY = new File(EditorVariables.expandEditorVariables("${oxygenInstallDir}", null), "templates");
  
  /**
   * The instance of this object.
   */
  private static BuiltInTemplateManager instance;

  /**
   * Gets the list of built-in templates.
   *
   * @return the list of {@link EditorTemplate}
   */
  public static List<EditorTemplate> getBuiltInTemplates() {
    // Emptiness doubles as the "not built yet" marker. If the validator rejects every entry, the
    // list stays empty and the fill runs again on the next call.
    if(BUILT_IN_TEMPLATES.isEmpty()) {
      // Passes null content plus a customization page id instead of fixed content; the XML, XSLT,
      // XSD, Schematron, XProc, JSON, JSON Schema and YAML entries below work the same way.
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("XML_Document"), "xml", null,  XML_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("XSLT Stylesheet", "xsl", null,  XSL_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("XSLT Package", "xsl", TemplateContents.getXslPackageContent()));
      // Imposes the "text/ant" content type on an ".xml" extension, so this entry differs from the
      // plain XML document by content type rather than by extension.
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplateWithImposedContentType("Ant Build", "xml", TemplateContents.getAntContent(), "text/ant", null));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("XML_schema"), "xsd", null,  XSD_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Document Type Definition", "dtd", TemplateContents.getDtdContent()));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("RELAX_NG_Schema") + " - XML", "rng", TemplateContents.getRngContent()));
      BUILT_IN_TEMPLATES
          .add(new SimpleEditorTemplate(translator.getString("RELAX_NG_Schema") + " - " + translator.getString("Compact"), "rnc", TemplateContents.getRncContent()));
      BUILT_IN_TEMPLATES
          .add(new SimpleEditorTemplate(translator.getString("NVDL_Script"), "nvdl", TemplateContents.getNvdlContent()));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("XQuery", "xquery"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Schematron", "sch", null, SCH_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("XProc script", "xpl", null, XPROC_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("CSS", "css"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("LESS", "less"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate(MARKDOWN_TYPE, "md", TemplateContents.getMarkdownContent()));
      // Read once here and used below to choose insertion indices. On Eclipse, HTML and the JSON
      // family are put at the head of the list. Elsewhere, size() is evaluated before the add, so
      // each of them is simply appended.
      boolean isEclipse = ComponentsValidatorProvider.isEclipse();
      // On Eclipse, HTML goes to index 0 first and is later pushed back by the JSON entries that
      // are inserted ahead of it.
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 0: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate("HTML", "html",
          TemplateContents.getHtmlContent()));
      BUILT_IN_TEMPLATES
        .add(new SimpleEditorTemplate("XHTML", "xhtml",
          TemplateContents.getXhtmlContent()));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("Text"), "txt"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Java Programming Language", "java"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("JavaScript", "js"));
      // On Eclipse the inserts at 0, 1, 2, 3 and 4 produce a head of JSON, JSON5, JSON Lines, JSON
      // Schema, YAML, then HTML, then the earlier entries starting with the XML document. Because
      // ValidatingTemplateList skips rejected entries, a rejected JSON would leave JSON5 at index
      // 1 behind whatever entry was already there.
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 0: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate("JSON", "json", null,  JSON_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 1: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate("JSON5", "json5",
          TemplateContents.getJson5Content()));
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 2: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate("JSON Lines", "jsonl",
          TemplateContents.getJsonLinesContent()));
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 3: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate(translator.getString("Json_schema"), "jschema", null,  JSON_SCHEMA_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES
        .add(isEclipse ? 4: BUILT_IN_TEMPLATES.size(), new SimpleEditorTemplate("YAML", "yaml", null,  YAML_CUSTOMIZATION_PAGE_ID));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Properties", "properties"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Perl", "pl"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("C Programming Language", "c"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("C++ Programming Language", "cpp"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Batch", "bat"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Shell", "sh"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("PowerShell", "ps1"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplateWithImposedContentType("Dockerfile", "dockerfile", null, "text/dockerfile", null));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("PHP", "php"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("SQL", "sql"));
      BUILT_IN_TEMPLATES.add(new SimpleEditorTemplate("Python Programming Language", "py"));
      // Adds the same public XSPEC_TEMPLATE instance that callers can reach directly, not a copy.
      BUILT_IN_TEMPLATES.add(XSPEC_TEMPLATE);
    }
    return BUILT_IN_TEMPLATES;
  }

  /**
   * Get new document built-in templates.
   *
   * @param onlyDita True to only get dita viewer templates; false otherwise.
   *
   * @return the list of {@link EditorTemplate}
   */
  private static List<EditorTemplate> getNewDocumentTemplates(boolean onlyDita) {
    // Returns the shared static list itself, so a caller that changes the result also changes the
    // cached built-in templates.
    List<EditorTemplate> newDocumentTemplates = getBuiltInTemplates();
    // DITA mode keeps only the first template whose name is exactly MARKDOWN_TYPE. That name is an
    // untranslated constant, so the match does not depend on the locale. The result is a new list
    // with zero or one entry.
    if (onlyDita) {
      List<EditorTemplate> ditaTemplates = new ArrayList<EditorTemplate>();
      for (EditorTemplate editorTemplate : newDocumentTemplates) {
        if (MARKDOWN_TYPE.equals(editorTemplate.getName())) {
          ditaTemplates.add(editorTemplate);
          break;
        }
      }
      return ditaTemplates;
    } else {
      return newDocumentTemplates;
    }
  }

  /**
   * Get the XML templates list. It contains the
   * following templates:
   *
   * <ul>
   *   <li>Create XML Document</li>
   *   <li>Create XSLT Stylesheet</li>
   *   <li>Create XML Schema</li>
   *   <li>Create DTD</li>
   *   <li>Create RELAX NG - XML syntax</li>
   *   <li>Create RELAX NG - Compact syntax</li>
   *   <li>Create NVDL Script</li>
   *   <li>Create XQuery</li>
   *   <li>Create WSDL</li>
   *   <li>Create Schematron</li>
   *   <li>Create XProc script</li>
   *   <li>Create CSS</li>
   *   <li>Create MarkDown</li>
   *   <li>Create JSON</li>
   *   <li>Create JSON Schema</li>
   *   <li>Create YAML</li>
   * </ul>
   *
   * @return the XML templates list
   */
  public static List<EditorTemplate> getXmlTemplates() {
    // Same lazy, validated fill as getBuiltInTemplates, with the same retry when every entry was
    // rejected.
    if(XML_TEMPLATES.isEmpty()) {
      // Unlike the built-in list, the XML, XSLT and XSD entries here carry fixed content from
      // TemplateContents rather than a customization page id.
      XML_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("XML_Document"), "xml", TemplateContents.getXmlContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate("XSLT Stylesheet", "xsl", TemplateContents.getXslContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("XML_schema"), "xsd", TemplateContents.getXsdContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate("Document Type Definition", "dtd", TemplateContents.getDtdContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("RELAX_NG_Schema") + " - XML", "rng", TemplateContents.getRngContent()));
      XML_TEMPLATES
          .add(new SimpleEditorTemplate(translator.getString("RELAX_NG_Schema") + " - " + translator.getString("Compact"), "rnc", TemplateContents.getRncContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate(translator.getString("NVDL_Script"), "nvdl", TemplateContents.getNvdlContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate("XQuery", "xquery"));
      XML_TEMPLATES.add(new SimpleEditorTemplate("Web Services Definition Language", "wsdl", TemplateContents.getWsdlContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate("Schematron", "sch", TemplateContents.getSchematronContent()));
      XML_TEMPLATES.add(new SimpleEditorTemplate("XProc script", "xpl", null, XPROC_CUSTOMIZATION_PAGE_ID));
      XML_TEMPLATES.add(new SimpleEditorTemplate("CSS", "css"));
      XML_TEMPLATES.add(new SimpleEditorTemplate(MARKDOWN_TYPE, "md", TemplateContents.getMarkdownContent()));
      XML_TEMPLATES
        .add(new SimpleEditorTemplate("JSON", "json", null, JSON_CUSTOMIZATION_PAGE_ID));
      XML_TEMPLATES
        .add(new SimpleEditorTemplate(translator.getString("Json_schema"), "json", null, JSON_SCHEMA_CUSTOMIZATION_PAGE_ID));
      XML_TEMPLATES
        .add(new SimpleEditorTemplate("YAML", "yaml", TemplateContents.getYamlContent()));
    }
    return XML_TEMPLATES;
  }

  /**
   * Gets an instance of this class.
   *
   * @return the instance of BuiltInTemplateManager
   */
  public synchronized static BuiltInTemplateManager getInstance() {
    // Lazy singleton; the synchronized modifier ensures that concurrent first calls create only
    // one instance.
    if (instance == null) {
      instance = new BuiltInTemplateManager();
    }
    return instance;
  }

  /**
   * Gets the template categories selected by the given mask.
   *
   * @param mask A bitwise combination of SHOW_* flags
   *
   * @return A list with template categories.
   */
  public List<TemplateCategory> getTemplates(int mask) {
    // With no consumer, the tracker only records templates; nothing else is notified while
    // scanning.
    TemplateConsumer<AbstractTemplate> consumer = null;
    return collectCategories(mask, consumer);
  }

  /**
   * Collects categories from various sources, including user and global templates, 
   * framework templates, and recently used templates. The categories are assembled 
   * based on the specified mask, and the optional consumer is used to track and 
   * process encountered templates.
   *
   * @param mask The bitmask that controls which types of templates to collect.
   * @param consumer A consumer that tracks and processes encountered templates.
   * @return A list of {@link TemplateCategory} objects representing the collected
   *         templates, grouped by their categories.
   */
  public List<TemplateCategory> collectCategories(int mask, TemplateConsumer<AbstractTemplate> consumer) {
    List<TemplateCategory> categories = new ArrayList<>();

    // Gather recently used templates
    RecentlyUsedEditorTemplates recentlyUsed =
        (RecentlyUsedEditorTemplates) Options.getInstance().getObjectProperty("recent.editor.templates");

    // Stays null when the option is missing, has no list or has an empty list, so the tracker
    // receives null rather than an empty list in all three cases.
    SerializableList recentTemplates = null;
    if (recentlyUsed != null &&
        recentlyUsed.getRecentlyUsed() != null &&
        !recentlyUsed.getRecentlyUsed().isEmpty()) {
      recentTemplates = recentlyUsed.getRecentlyUsed();
    }

    // This single tracker is handed to the user, framework and global scans, so the recently used
    // lookup at the end sees templates from every source scanned in this call.
    TemplateChangeTracker selectedTemplates = new TemplateChangeTracker(consumer, recentTemplates);

    // Collect user-defined templates
    if ((mask & SHOW_ARCHIVE_TEMPLATES) != 0 ||
        (mask & SHOW_FILE_TEMPLATES) != 0 ||
        (mask & SHOW_NEW_PROJECT) != 0 ||
        (mask & SHOW_CUSTOM_TEMPLATES) != 0) {
      // User directory categories are added first and therefore precede every other category
      // except the recently used one.
      ArrayList<TemplateCategory> userTemplates = getUserCategories(mask, selectedTemplates);
      categories.addAll(userTemplates);
    }

    // Group framework templates into a single category
    FrameworkTemplateCollector frameworkCollector = new FrameworkTemplateCollector();
    // Framework templates are always collected, whatever the mask, because the Popular tree is
    // derived from them. The framework root is appended to the result only near the end, after the
    // global templates.
    TemplateCategory frameworkRoot = frameworkCollector.collectFrameworkTemplates(mask, selectedTemplates);

    // Popular templates
    List<TemplateCategory> popularCategory =
        frameworkRoot.getChildren()
            .stream()
            .map(BuiltInTemplateManager::toPopularCategory)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    // The popular tree is built from the framework root's children only; user and global templates
    // are never searched for the popular tag.
    if (popularCategory != null && !popularCategory.isEmpty()) {
      TemplateCategory popularRoot = new TemplateCategory.TemplateTreeBuilder()
          .setId("Popular")
          .setChildren(popularCategory)
          .setExpanded(false)
          .build();
      categories.add(popularRoot);
    }

    // Collect document templates (text-based templates)
    boolean showOnlyDita = (mask & SHOW_ONLY_DITA_TEMPLATES) != 0;
    // The DITA-only flag alone is enough to produce the New_document category, even without
    // SHOW_DEFAULTS; in that case the category holds at most the Markdown template.
    if ((mask & SHOW_DEFAULTS) != 0 || showOnlyDita) {
      categories.add(new TemplateCategory.TemplateTreeBuilder()
          .setId("New_document")
          .setTemplates(getNewDocumentTemplates(showOnlyDita))
          .setExpanded(false)
          .build());
    }

    // New project
    boolean newProjectTemplates = (mask & SHOW_NEW_PROJECT) != 0;
    if (newProjectTemplates) {
      // A single fixed project template with the "zxpr" extension; Arrays.asList gives a
      // fixed-size list.
      List<EditorTemplate> templates = Arrays.asList(new SimpleEditorTemplate(translator.getString("Default_project"), "zxpr"));
      categories.add(new TemplateCategory.TemplateTreeBuilder()
          .setId("New_project")
          .setTemplates(templates)
          .setExpanded(false)
          .build());
    }

    // XML templates
    if ((mask & SHOW_ECLIPSE_DEFAULTS) != 0) {
      // Uses the same "New_document" id as the defaults category, so a mask with both
      // SHOW_DEFAULTS and SHOW_ECLIPSE_DEFAULTS yields two categories with that id, one per list.
      categories.add(new TemplateCategory.TemplateTreeBuilder()
          .setId("New_document")
          .setTemplates(getXmlTemplates())
          .setExpanded(false)
          .build());
    }

    // Add global templates
    if ((mask & SHOW_ARCHIVE_TEMPLATES) != 0 ||
        (mask & SHOW_FILE_TEMPLATES) != 0 ||
        (mask & SHOW_CUSTOM_TEMPLATES) != 0 ||
        newProjectTemplates) {
      // Unlike the user scan, this condition ignores SHOW_NEW_PROJECT only in name: it is covered
      // through newProjectTemplates, so the same four flags trigger both scans.
      categories.addAll(getGlobalCategories(mask, selectedTemplates));
    }

    // Finally, add framework templates
    categories.add(frameworkRoot);

    // Add recently used templates if requested
    List<EditorTemplate> recentlyUsedTemplates = mask == SHOW_RECENTLY_USED ? selectedTemplates.getTemplates() : selectedTemplates.getSelectedTemplates();
    // With a mask equal to SHOW_RECENTLY_USED alone (8), getTemplates is used; with any other
    // mask, getSelectedTemplates is used. For example, SHOW_RECENTLY_USED | SHOW_DEFAULTS is 9, so
    // the selected list is taken. The category is added only when the flag is set and the chosen
    // list is non-empty.
    if ((mask & SHOW_RECENTLY_USED) != 0 && recentlyUsedTemplates != null && !recentlyUsedTemplates.isEmpty()) {
      // Inserted at index 0, so recently used always comes before the user categories added
      // earlier.
      categories.add(0, createRecentlyUsedCategory(mask, recentlyUsedTemplates));
    }

    // Remove empty categories
    categories.removeIf(TemplateCategory::isEmpty);

    return categories;
  }

  /**
   * Recursively keeps only the popular parts of a category. A leaf becomes a copy holding just its
   * popular templates, or null if it has none. An inner node keeps its non-null pruned children
   * plus its own popular templates, and is rebuilt only when at least one of these exists.
   */
  private static TemplateCategory toPopularCategory(TemplateCategory category) {
    TemplateCategory result = null;
    List<TemplateCategory> children = category.getChildren();

    if (children == null || children.isEmpty()) {
      List<EditorTemplate> popularTemplates = getPopularTemplates(category);
      result = popularTemplates.isEmpty() ? null
          : new TemplateCategory.TemplateTreeBuilder()
              .setId(category.getId())
              .setName(category.getName())
              .setTemplates(popularTemplates)
              .build();
      return result;
    } else {
      List<TemplateCategory> newChildren = new ArrayList<>();
      for (TemplateCategory child : children) {
        TemplateCategory newChild = toPopularCategory(child);
        if (newChild != null) {
          newChildren.add(newChild);
        }
      }
      List<EditorTemplate> popularTemplates = getPopularTemplates(category);
      if (!newChildren.isEmpty() || !popularTemplates.isEmpty()) {
        // A node with neither id nor name returns null even when popular content survived below
        // it, so that content is dropped from the Popular tree.
        if (category.getId() != null || category.getName() != null) {
          result = new TemplateCategory.TemplateTreeBuilder()
              .setId(category.getId())
              .setName(category.getName())
              .setChildren(newChildren)
              .setTemplates(popularTemplates)
              .build();
        }
      }

      return result;
    }
  }

  /**
   * Retrieves a list of templates within a specified category that are marked as "popular".
   * <br/>
   * A template is considered "popular" if it is an instance of FileTemplate and its tags
   * include the string "popular".
   *
   * @param category The template category from which to retrieve popular templates.
   * @return A list of {@link EditorTemplate} objects that are marked as "popular".
   *         If no popular templates are found, returns an empty list.
   */
  private static List<EditorTemplate> getPopularTemplates(TemplateCategory category) {
    // Always returns a new list, empty when nothing matches, never null; toPopularCategory relies
    // on this when it calls isEmpty.
    List<EditorTemplate> popularTemplates = new ArrayList<>();
    for (EditorTemplate template : category.getTemplates()) {
      // Only FileTemplate instances are checked; built-in and other template kinds can never be
      // popular.
      if (template instanceof FileTemplate) {
        // The tags come from the template's other properties under the "tags" key;
        // matchesCommaList decides whether POPULAR_TAG appears among its entries.
        String tagsAsString = ((FileTemplate) template).getOtherProps().get("tags");
        if (TemplateMetadata.matchesCommaList(tagsAsString, POPULAR_TAG)) {
          popularTemplates.add(template);
        }
      }
    }

    return popularTemplates;
  }

  /**
   * Scans the install "templates" directory with a fresh scanner that shares the caller's tracker.
   * It wraps the result of mergeCategories(false) in a one-element immutable list.
   */
  private static List<TemplateCategory> getGlobalCategories(int mask, TemplateChangeTracker changeTracker) {
    TemplateScanner scanner = new TemplateScanner(mask, changeTracker);
    // The scan uses the translated "Global_templates" label as its single-level path. If the scan
    // finds nothing, an empty, collapsed category with the untranslated id "Global_templates" is
    // used instead, and collectCategories later removes it as empty.
    TemplateCategory templateCategory = scanner.scanDirectory(TEMPLATES_DIRECTORY,
        ImmutableList.of(translator.getString("Global_templates")))
        .orElse(new TemplateCategory.TemplateTreeBuilder().setId("Global_templates").setExpanded(false).build());

    return ImmutableList.of(templateCategory.mergeCategories(false));
  }

  /**
   * Reads the user template directories from the options, scanning each in configured order. A
   * directory that yields no category adds nothing, and the result is a new mutable list.
   */
  private static ArrayList<TemplateCategory> getUserCategories(int mask, TemplateChangeTracker changeTracker) {
    ArrayList<TemplateCategory> userCategories = new ArrayList<>();

    // A missing option becomes an empty array, so the loop below simply does not run.
    String[] userDirectories = Options.getInstance().getStringArrayProperty("user.custom.templates.directories");
    if (userDirectories == null) {
      userDirectories = new String[0];
    }

    TemplateScanner scanner = new TemplateScanner(mask, changeTracker);
    for (int i = 0; i < userDirectories.length; i++) {
      String userDirectory = userDirectories[i];
      // Editor variables in the configured path are expanded as a file path before the File is
      // built.
      File directory = new File(EditorVariables.expandEditorVariablesAsFilePath(userDirectory, null));

      // If no category path, use the directory name
      List<String> categoryPath = DocumentTypeTemplateScanner.readCategoryPath(directory);
      // When the directory supplies no category path, a one-level path made of the directory's own
      // name is used, for example a configured directory "myTemplates" gives the path
      // ["myTemplates"].
      if (categoryPath == null) {
        categoryPath = List.of(directory.getName());
      }

      // The same scanner and tracker are reused for every directory, so templates from all user
      // directories are recorded in one tracker.
      Optional<TemplateCategory> userTemplateCategory = scanner.scanDirectory(directory, categoryPath);

      if (userTemplateCategory.isPresent()) {
        userCategories.add(userTemplateCategory.get());
      }
    }
    return userCategories;
  }

  /**
   * Filters the given list in place through its iterator, so the caller's list must support
   * removal. The same list, now pruned, becomes the content of the "Recently_used" category.
   */
  private static TemplateCategory createRecentlyUsedCategory(int mask, List<EditorTemplate> recentlyUsedTemplates) {
    // Remove templates whose location does not exist anymore.
    for (Iterator<EditorTemplate> iterator = recentlyUsedTemplates.iterator(); iterator.hasNext();) {
      EditorTemplate template = iterator.next();
      // For template types 2, 3 and 4, the entry is cast to AbstractTemplate and dropped when its
      // templateLocation no longer exists; entries of other types are kept without a check.
      if ((template.getTemplateType() == 2
          || template.getTemplateType() == 3
          || template.getTemplateType() == 4)
          && !((AbstractTemplate) template).templateLocation.exists()) {
        iterator.remove();
      }
    }

    for (Iterator<EditorTemplate> iterator = recentlyUsedTemplates.iterator(); iterator.hasNext();) {
      EditorTemplate template = iterator.next();
      // In DITA-only mode, Markdown is always kept. Any other entry survives only when its type
      // property is null or equals "dita", so a template typed "xml" is removed while an untyped
      // one stays.
      if ((mask & SHOW_ONLY_DITA_TEMPLATES) != 0 && !MARKDOWN_TYPE.equals(template.getName())) {
        if (!(template.getTypeProperty() == null || DITA_TYPE.equals(template.getTypeProperty()))) {
          iterator.remove();
        }
      }
    }

    return new TemplateCategory.TemplateTreeBuilder()
        .setId("Recently_used")
        .setTemplates(recentlyUsedTemplates)
        .setExpanded(false)
        .build();
  }

  @Override
  public List<TemplatesCategory> getAllTemplatesCategories(int mask) {
    // Copying into a new ArrayList widens List<TemplateCategory> to List<TemplatesCategory>, which
    // a direct return cannot do because generic lists are invariant.
    List<TemplateCategory> templates = getTemplates(mask);
    return new ArrayList<>(templates);
  }

  /**
   * Implements validation when we add / replace templates.
   */
  @SuppressWarnings("serial")
  private static class ValidatingTemplateList extends ArrayList<EditorTemplate> {

    /**
     * A rejected template is dropped silently and false is returned, so the lazy fills above
     * simply end up without that entry.
     */
    @Override
    public boolean add(EditorTemplate e) {
      boolean validated = isValidTemplate(e);
      if(validated) {
        return super.add(e);
      }
      return false;
    }

    /**
     * Extended validators also receive the file type looked up from the template's extension;
     * other validators judge the template alone.
     */
    private boolean isValidTemplate(EditorTemplate e) {
      boolean validated = false;
      ComponentsValidator validator = ComponentsValidatorProvider.getComponentsValidator();
      if(validator instanceof ComponentsValidatorExt) {
        if(((ComponentsValidatorExt)validator).validateNewEditorTemplate(e, EditorFileTypes.getFileType(e.getExtension()))) {
          validated = true;
        }
      } else {
        if(validator.validateNewEditorTemplate(e)) {
          validated = true;
        }
      }
      return validated;
    }

    /**
     * Indexed inserts also ignore rejected templates silently; the remaining entries keep their
     * positions, so later indexed inserts land relative to whatever was accepted.
     */
    @Override
    public void add(int index, EditorTemplate e) {
      boolean validated = isValidTemplate(e);
      if(validated) {
        super.add(index, e);
      }
    }

  }
  
  /**
   * Scans each configured resource with a scanner whose consumer prints every template it meets.
   * The per-resource categories are then combined by the static TemplateCategory.mergeCategories.
   */
  @Override
  public List<TemplatesCategory> getTemplatesFromConfigs(List<ConfigResource> configuredConfigResources, int mask) {
    // Writes to standard output, not to LOG.
    System.out.println("getTemplatesFromConfigs");
    
    // Called by the scanner for each template found. Config-resource-based templates get a full
    // field dump, and any other template prints only its class and source.
    TemplateConsumer<BaseAbstractTemplate> printingConsumer = tpl -> {
        String cls = tpl.getClass().getSimpleName();
        String url = tpl.getSource();
    
        if (tpl instanceof ConfigResourceBasedTemplate) {
            ConfigResourceBasedTemplate cr = (ConfigResourceBasedTemplate) tpl;
            String source       = cr.getSource();
            String name         = cr.getName();
            String fileName     = cr.getTemplateFileName();
            int    tType        = cr.getTemplateType();
            Map<?, ?> props     = cr.getOtherProps();
    
            System.out.println(
                "\n\u00e2\u0086\u00b3 TEMPLATE FOUND\n" +
                "  class        : " + cls     + "\n" +
                "  displayName  : " + name    + "\n" +
                "  breadcrumb   : " + source  + "\n" +
                "  url          : " + url     + "\n" +
                "  fileName     : " + fileName+ "\n" +
                "  templateType : " + tType   + "\n" +
                "  otherProps   : " + props
            );
        } else {
            // fallback
            System.out.println(
                "\n\u00e2\u0086\u00b3 TEMPLATE FOUND (class " + cls + ")\n" +
                "  url : " + url
            );
        }
    };
    
    // One scanner serves all resources, with the same mask and printing consumer.
    ConfigResourceTemplateScanner scanner = new ConfigResourceTemplateScanner(mask, printingConsumer);
    List<TemplateCategory> categories = new ArrayList<>();

    for (ConfigResource rm : configuredConfigResources) {
       try {
          // The stack starts with only the resource name, which therefore becomes the top-level
          // category path for that resource.
          List<String> propertiesStack = Collections.singletonList(rm.getName());
          
          Optional<TemplateCategory> tplCat = scanner.scanFolder(rm, propertiesStack);
          
          if (tplCat.isPresent()) {
             categories.add(tplCat.get());
          }
       } catch (IOException e) {
          // An IOException skips only this resource; the loop goes on with the rest, and the merge
          // uses whatever categories were collected.
          LOG.error("Error scanning templates for resource {}", rm.getName(), e);
      }
    }

    // Returned as a new ArrayList, which both widens the element type to TemplatesCategory and
    // gives the caller its own mutable list.
    List<TemplateCategory> mergedCategories = TemplateCategory.mergeCategories(categories);
    return new ArrayList<>(mergedCategories);

  }
}
