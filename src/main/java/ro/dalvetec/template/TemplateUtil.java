package ro.dalvetec.template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dita.DitaFileUtil;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.template.TemplateChooser;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.find.filter.TemplateSearchFilter;

/**
 * Utility methods for working with templates.
 */
public final class TemplateUtil {
  /**
   * Logger for logging.
   */
  static final Logger LOG = LoggerFactory.getLogger(TemplateUtil.class.getName());

  /**
   * Private constructor for utility class.
   */
  private TemplateUtil() {
    // Nothing.
  }

  /**
   * Find the template matching the given extension and the template type. If multiple matches exist
   * for the combination extension and type we return the first one found.
   *
   * @param templateType The template type.
   * @param extension    The extension query. 'dita' extension is matched to a template having in its name 'topic'.
   * @return The first template matching the extension and the API type.
   */
  public static EditorTemplate findTemplateByExtension(int templateType, String extension) {
    EditorTemplate chosenTemplate = null;
    // A null or blank extension returns null without scanning.
    if (extension != null && extension.trim().length() > 0) {
      List<EditorTemplateHolder> templateHolderList = TemplateUtil
        .flattenTemplates(BuiltInTemplateManager.getInstance().getTemplates(templateType));
      // For "dita", a template whose name contains "topic" in any case wins. Otherwise the first
      // template with that extension is kept as a fallback. For other extensions the first match
      // is returned at once.
      boolean dita = "dita".equals(extension);
      for (EditorTemplateHolder templateHolder : templateHolderList) {
        if (extension.equals(templateHolder.getTemplate().getExtension())) {
          if (!dita) {
            chosenTemplate = templateHolder.getTemplate();
            break;
          } else if (templateHolder.getTemplate().getName().toLowerCase().contains("topic")) {
            chosenTemplate = templateHolder.getTemplate();
            break;
          } else if (chosenTemplate == null) {
            chosenTemplate = templateHolder.getTemplate();
          }
        }
      }
    }
    return chosenTemplate;
  }

  /**
   * Flattens the tree containing the categories containing the templates
   * in a list.
   * <p>
   *   Returns a simple list of EditorTemplateHolder objects.
   * </p>
   *
   * @param categories The tree of categories to flatten.
   *
   * @return The flattened tree as a list {@link EditorTemplateHolder}
   */
  public static List<EditorTemplateHolder> flattenTemplates(List<TemplateCategory> categories) {
    // With no filter every category gets a node, so nodes.get(i) lines up with categories.get(i).
    List<TemplateFolderNode> nodes = buildTreeNodes(null, categories, null);
    List<EditorTemplateHolder> templates = new ArrayList<>();

    // The order is each root's own templates, then all templates below it depth first, before
    // moving on to the next root.
    for (int i = 0; i < categories.size(); ++i) {
      TemplateFolderNode node = nodes.get(i);
      for (EditorTemplate template : categories.get(i).getTemplates()) {
        templates.add(new EditorTemplateHolder(node, template));
      }
      // Go deeper.
      TemplateCategory folder = categories.get(i);
      List<TemplateFolderNode> subNodes = buildTreeNodes(node, folder.getSubCategories(), null);
      templates.addAll(collectTemplates(subNodes));
    }
    return templates;
  }

  /**
   * Build all child nodes for the given categories.
   *
   * @param parent    Parent category node. If there is no parent (like, for root categories) parent can be set to 'null'.
   * @param folders   Folders for which to build tree nodes.
   * @param filter    Filter template results.
   *
   * @return List of tree nodes.
   */
  public static List<TemplateFolderNode> buildTreeNodes(TemplateFolderNode parent,
                                                        Collection<TemplateCategory> folders,
                                                        TemplateSearchFilter filter) {
    List<TemplateFolderNode> nodes = new ArrayList<>();
    // A null filter keeps every folder. Otherwise only folders whose name or children match are
    // kept.
    if (!folders.isEmpty()) {
      Iterator<TemplateCategory> it = folders.iterator();
      while (it.hasNext()) {
        TemplateCategory folder = it.next();
        TemplateFolderNode node = new TemplateFolderNode(parent, folder);
        if (filter == null || node.matchesFilter(filter)) {
          nodes.add(node);
        }
      }
    }
    return nodes;
  }

  /**
   * Recursively go through the node and flatten the tree into a list.
   *
   * @param nodes          {@link TemplateFolderNode}s to process.
   *
   * @return List with all <code>EditorTemplateHolder</code> items.
   */
  public static List<EditorTemplateHolder> collectTemplates(List<TemplateFolderNode> nodes) {
    List<EditorTemplateHolder> result = new ArrayList<>();

    for (int i = 0; i < nodes.size(); ++i) {
      TemplateFolderNode node = nodes.get(i);
      TemplateCategory folder = node.getFolder();
      for (EditorTemplate template : folder.getTemplates()) {
        result.add(new EditorTemplateHolder(node, template));
      }
      // Recursively call the method for each sub folder.
      List<TemplateFolderNode> subNodes = buildTreeNodes(node, folder.getSubCategories(), null);
      // Recursion ends at folders without subcategories, whose node list is empty.
      result.addAll(collectTemplates(subNodes));
    }

    return result;
  }

  /**
   * Collect the contents of the predefined non-DITA XML templates.
   *
   * @return List with the template contents.
   */
  public static List<String> getTemplateContents() {
    // The immutable empty list is used only when there are no categories. removeIf below runs only
    // on the mutable list from collectAllTemplates.
    List<EditorTemplate> xmlTemplates = Collections.emptyList();
    // Only the first category is used, because the loop breaks after it.
    for (TemplateCategory category : BuiltInTemplateManager.getInstance().getTemplates(34)) {
      xmlTemplates = collectAllTemplates(category);
      // Templates whose source is a DITA file are removed.
      xmlTemplates.removeIf(template -> DitaFileUtil.isDitaFile(template.getSource()));
      break;
    }

    List<String> contents = new ArrayList<>();
    for (EditorTemplate xmlTemplate : xmlTemplates) {
      // Templates without content are skipped, and a failed read is logged and skipped. The result
      // may therefore hold fewer entries than templates.
      if (xmlTemplate instanceof EditorTemplateWithContent) {
        EditorTemplateWithContent tpl = (EditorTemplateWithContent) xmlTemplate;
        try {
          contents.add(tpl.getContentInfo(null).getContent());
        } catch (IOException | CancelledException ignored) {
          LOG.debug("Error when trying to extract template content.", ignored);
        }
      }
    }
    return contents;
  }

  /**
   * Collect all the templates of the category and of its sub categories.
   *
   * @param category The root category.
   * @return The list of editor templates.
   */
  private static List<EditorTemplate> collectAllTemplates(TemplateCategory category) {
    List<EditorTemplate> result = new ArrayList<>();
    if (category != null) {
      result.addAll(category.getTemplates());
      for (TemplateCategory subCat : category.getSubCategories()) {
        result.addAll(collectAllTemplates(subCat));
      }
    }

    return result;
  }

  /**
   * Add a template to the list of recenlty used templates.
   *
   * @param template The template to add.
   */
  public static void addToRecentlyUsed(EditorTemplate template) {
    // The new template goes first, followed by the stored ones not equal to it. Reusing a template
    // therefore moves it to the front.
    LinkedList<EditorTemplate> recentlyUsedTemplates = new LinkedList<>();
    RecentlyUsedEditorTemplates recentlyUsed = (RecentlyUsedEditorTemplates) Options.getInstance().getObjectProperty(
      "recent.editor.templates");
    recentlyUsedTemplates.add(template);
    if (recentlyUsed != null) {
      if (recentlyUsed.getRecentlyUsed() != null) {
        for (EditorTemplate editorTemplate : recentlyUsed.getRecentlyUsed()) {
          if (!recentlyUsedTemplates.contains(editorTemplate)) {
            recentlyUsedTemplates.add(editorTemplate);
          }
        }
      }
    }

    // When the number of elements is higher than 10 the last element is removed
    if (recentlyUsedTemplates.size() > 10) {
      // Only one entry is removed. Since just one template is added, a stored list of at most ten
      // stays at ten.
      recentlyUsedTemplates.removeLast();
    }

    Options.getInstance().setObjectProperty("recent.editor.templates",
      new RecentlyUsedEditorTemplates(recentlyUsedTemplates));
  }

  /**
   * Choose a template using the given selector.
   *
   * @param templateType The template type.
   * @param selector     Used to select a template in the templates tree.
   *
   * @return The chosen template.
   */
  public static EditorTemplateHolder chooseTemplate(int templateType,
                                                    TemplateChooser<EditorTemplateHolder> selector) {
    EditorTemplateHolder templateHolder = null;
    List<EditorTemplateHolder> flattenTemplates = TemplateUtil.flattenTemplates(
        BuiltInTemplateManager.getInstance().getTemplates(templateType));
    // Without a selector the templates are still flattened, but null is returned.
    if (selector != null) {
      templateHolder = selector.choose(flattenTemplates);
    }
    return templateHolder;
  }
}
