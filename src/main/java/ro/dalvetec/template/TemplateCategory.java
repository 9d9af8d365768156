/*
 * Models one immutable node of the template tree, built only through the nested
 * TemplateTreeBuilder. The builder collects properties and lists, and build takes defensive,
 * unmodifiable snapshots of them. The shown name is resolved lazily: the explicit name first,
 * otherwise the translation of the title or the id. Static merge joins categories with equal shown
 * names, in first-seen order, and can recurse into subcategories. findMatchingChildren walks the
 * tree against a stateful search filter that must be reset after every test.
 */
package ro.dalvetec.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.workspace.api.templates.TemplatesCategory;
import ro.dalvetec.find.filter.TemplateSearchFilter;
import ro.dalvetec.i18n.I18nManager;

/**
 * A category of the template tree: a name (or a message key as id or title), where it comes from,
 * its templates and its subcategories. Built with {@link TemplateTreeBuilder}; it does not change
 * once built.
 */
public class TemplateCategory implements TemplatesCategory {

  /**
   * The message key used as the name when neither name nor title is set.
   */
  private final String id;
  /**
   * An explicit shown name; when non-null it wins over the title and id.
   */
  private final String name;
  /**
   * A message key tried before the id when no explicit name is set.
   */
  private final String title;
  private final String location;
  private final String description;
  private final DocumentTypePO documentType;
  private final String frameworkId;
  /**
   * Whether the node is shown expanded; the builder default is true.
   */
  private final boolean expanded;
  /**
   * False marks a node not shown itself, such as a root; isNameSearchable then excludes it from
   * name matching.
   */
  private final boolean visible;
  private final List<EditorTemplate> templates;
  private final List<TemplateCategory> subcategories;

  /**
   * Only build calls this, so every category is a snapshot of a builder's state at that moment.
   */
  private TemplateCategory(TemplateTreeBuilder b) {
    id = b.id;
    name = b.name;
    title = b.title;
    location = b.location;
    description = b.description;
    documentType = b.documentType;
    frameworkId = b.frameworkId;
    expanded = b.expanded;
    visible = b.visible;
    // Copying before wrapping means later changes to the builder never reach this category, and
    // callers cannot add to or remove from the returned list.
    templates = Collections.unmodifiableList(new ArrayList<EditorTemplate>(b.templates));
    subcategories = Collections.unmodifiableList(new ArrayList<TemplateCategory>(b.subcategories));
  }

  /**
   * Builds a category.
   */
  public static class TemplateTreeBuilder {
    private String id;
    private String name;
    private String title;
    private String location;
    private String description;
    private DocumentTypePO documentType;
    private String frameworkId;
    /**
     * Categories are expanded and visible unless the builder is told otherwise.
     */
    private boolean expanded = true;
    private boolean visible = true;
    /**
     * The builder's lists are final and only cleared or added to, so they are never null.
     */
    private final List<EditorTemplate> templates = new ArrayList<EditorTemplate>();
    private final List<TemplateCategory> subcategories = new ArrayList<TemplateCategory>();

    /** @param id The id, a message key naming the category. @return This builder. */
    public TemplateTreeBuilder setId(String id) {
      this.id = id;
      return this;
    }

    /** @param id The id. @return This builder. */
    public TemplateTreeBuilder id(String id) {
      // id, setFolderName, expanded, setChildren and subcategories are aliases that forward to the
      // matching setter.
      return setId(id);
    }

    /** @param name The name shown. @return This builder. */
    public TemplateTreeBuilder setName(String name) {
      this.name = name;
      return this;
    }

    /** @param title A message key for the name shown. @return This builder. */
    public TemplateTreeBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    /** @param location Where the templates come from. @return This builder. */
    public TemplateTreeBuilder setLocation(String location) {
      this.location = location;
      return this;
    }

    /** @param folderName The name of the folder, shown. @return This builder. */
    public TemplateTreeBuilder setFolderName(String folderName) {
      return setName(folderName);
    }

    /** @param description Where the category comes from, in words. @return This builder. */
    public TemplateTreeBuilder setDescription(String description) {
      this.description = description;
      return this;
    }

    /** @param documentType The document type of the templates. @return This builder. */
    public TemplateTreeBuilder setDocumentType(DocumentTypePO documentType) {
      this.documentType = documentType;
      return this;
    }

    /** @param frameworkId The id of the framework of the templates. @return This builder. */
    public TemplateTreeBuilder setFrameworkId(String frameworkId) {
      this.frameworkId = frameworkId;
      return this;
    }

    /** @param expanded <code>true</code> to show the category expanded. @return This builder. */
    public TemplateTreeBuilder setExpanded(boolean expanded) {
      this.expanded = expanded;
      return this;
    }

    /** @param expanded <code>true</code> to show the category expanded. @return This builder. */
    public TemplateTreeBuilder expanded(boolean expanded) {
      return setExpanded(expanded);
    }

    /** @param visible <code>false</code> for a category not shown itself. @return This builder. */
    public TemplateTreeBuilder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    /** @param list The templates. @return This builder. */
    public TemplateTreeBuilder setTemplates(List<? extends EditorTemplate> list) {
      // Replaces, rather than appends to, the templates collected so far; null leaves the list
      // empty.
      templates.clear();
      if (list != null) {
        templates.addAll(list);
      }
      return this;
    }

    /** @param list Templates to add. @return This builder. */
    public TemplateTreeBuilder addTemplates(List<? extends EditorTemplate> list) {
      if (list != null) {
        templates.addAll(list);
      }
      return this;
    }

    /** @param list The subcategories. @return This builder. */
    public TemplateTreeBuilder setSubCategories(List<TemplateCategory> list) {
      subcategories.clear();
      // Clears the collected subcategories and then appends through addChildren, so null gives an
      // empty list.
      return addChildren(list);
    }

    /** @param list The subcategories. @return This builder. */
    public TemplateTreeBuilder setChildren(List<TemplateCategory> list) {
      return setSubCategories(list);
    }

    /** @param list The subcategories. @return This builder. */
    public TemplateTreeBuilder subcategories(List<TemplateCategory> list) {
      return setSubCategories(list);
    }

    /** @param list Subcategories to add. @return This builder. */
    public TemplateTreeBuilder addChildren(List<TemplateCategory> list) {
      if (list != null) {
        // Duplicates are kept; addChildren never checks whether a subcategory is already present.
        subcategories.addAll(list);
      }
      return this;
    }

    /** @return The category. */
    public TemplateCategory build() {
      // Each call builds a separate category, so one builder can produce several snapshots.
      return new TemplateCategory(this);
    }
  }

  /** @return The id, a message key, may be <code>null</code>. */
  public String getId() {
    return id;
  }

  /**
   * @return The name shown: the name set, else the translation of the title or of the id.
   */
  public String getName() {
    // The explicit name wins; for example, name null, title "T" and id "I" give the translation of
    // "T".
    if (name != null) {
      return name;
    }
    String key = title != null ? title : id;
    // With no name, title or id the result is null, which merge treats as an unnamed category.
    return key != null ? I18nManager.getTranslator().getString(key) : null;
  }

  /** @return The message key of the name, may be <code>null</code>. */
  public String getTitle() {
    return title;
  }

  /** @return Where the templates come from, may be <code>null</code>. */
  public String getLocation() {
    return location;
  }

  /** @return The document type of the templates, may be <code>null</code>. */
  public DocumentTypePO getDocumentType() {
    return documentType;
  }

  /** @return The framework id, may be <code>null</code>. */
  public String getFrameworkId() {
    return frameworkId;
  }

  /** @return Where the category comes from, in words, may be <code>null</code>. */
  @Override
  public String getAdditionalInformation() {
    return description;
  }

  /** @return The document type of the templates, may be <code>null</code>. */
  @Override
  public DocumentTypePO getFramework() {
    return documentType;
  }

  /** @return The subcategories. */
  @Override
  public List<TemplatesCategory> getChildCategories() {
    // A new list is needed to widen the element type to TemplatesCategory; changing it does not
    // affect this category.
    return new ArrayList<TemplatesCategory>(subcategories);
  }

  /** @return <code>true</code> to show the category expanded. */
  public boolean isExpanded() {
    return expanded;
  }

  /** @return <code>false</code> for a category not shown itself (a root). */
  public boolean isVisible() {
    return visible;
  }

  /** @return <code>true</code> if a search may match the name of the category. */
  public boolean isNameSearchable() {
    // An invisible or nameless category can still match through its templates, but never by its
    // own name.
    return visible && getName() != null;
  }

  /** @return The templates. */
  public List<EditorTemplate> getTemplates() {
    // getTemplates and getEditorTemplates return the same unmodifiable list, as the three
    // subcategory getters below do.
    return templates;
  }

  /** @return The templates. */
  public List<EditorTemplate> getEditorTemplates() {
    return templates;
  }

  /** @return The subcategories. */
  public List<TemplateCategory> getSubCategories() {
    return subcategories;
  }

  /** @return The subcategories. */
  public List<TemplateCategory> getSubcategories() {
    return subcategories;
  }

  /** @return The subcategories. */
  public List<TemplateCategory> getChildren() {
    return subcategories;
  }

  /**
   * @return <code>true</code> if neither the category nor its subcategories hold templates.
   */
  public boolean isEmpty() {
    // The check is recursive: a category with no templates whose subcategories all hold none, at
    // any depth, counts as empty.
    if (!templates.isEmpty()) {
      return false;
    }
    for (TemplateCategory sub : subcategories) {
      if (!sub.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param filter The search.
   * @return The templates whose names match and the subcategories that match by name or by a
   *         template of theirs.
   */
  public List<Object> findMatchingChildren(TemplateSearchFilter filter) {
    List<Object> result = new ArrayList<Object>();
    for (EditorTemplate t : templates) {
      // The filter keeps state between tests, so it is reset after every test, whether or not it
      // matched.
      boolean matches = filter.matches(t.getName());
      filter.reset();
      if (matches) {
        result.add(t);
      }
    }
    for (TemplateCategory sub : subcategories) {
      // When the subcategory is not name-searchable, matches is skipped by the short circuit, but
      // reset still runs.
      boolean matches = sub.isNameSearchable() && filter.matches(sub.getName());
      filter.reset();
      // The recursive search runs only when the name did not match; it lets a category through
      // when a descendant template matches, and its result list is discarded.
      if (matches || !sub.findMatchingChildren(filter).isEmpty()) {
        result.add(sub);
      }
    }
    return result;
  }

  /**
   * Merges the categories of the same name: their templates and subcategories are joined, in
   * order, the subcategories merged in turn.
   *
   * @param categories The categories.
   * @return The merged categories, in the order their names first appear.
   */
  public static List<TemplateCategory> merge(List<TemplateCategory> categories) {
    return merge(categories, true);
  }

  /**
   * @param categories The categories.
   * @param deep       <code>true</code> to merge the subcategories at every level.
   * @return The merged categories.
   */
  private static List<TemplateCategory> merge(List<TemplateCategory> categories, boolean deep) {
    // LinkedHashMap keeps the groups in the order their names first appear, which becomes the
    // order of the result.
    Map<Object, List<TemplateCategory>> byName = new LinkedHashMap<Object, List<TemplateCategory>>();
    int unnamed = 0;
    for (TemplateCategory c : categories) {
      // Each nameless category gets its own Integer key, which can never equal a String name, so
      // nameless categories are never merged with one another or with named ones.
      Object key = c.getName() != null ? c.getName() : Integer.valueOf(unnamed++);
      byName.computeIfAbsent(key, k -> new ArrayList<TemplateCategory>()).add(c);
    }
    List<TemplateCategory> result = new ArrayList<TemplateCategory>();
    for (List<TemplateCategory> same : byName.values()) {
      TemplateCategory first = same.get(0);
      if (same.size() == 1) {
        // A category with a unique name is kept, but in a deep merge it is rebuilt with its own
        // subcategories merged.
        result.add(deep ? first.mergeCategories(true) : first);
        continue;
      }
      List<EditorTemplate> allTemplates = new ArrayList<EditorTemplate>();
      List<TemplateCategory> allSubs = new ArrayList<TemplateCategory>();
      for (TemplateCategory c : same) {
        allTemplates.addAll(c.templates);
        allSubs.addAll(c.subcategories);
      }
      // The merged category takes the first one's properties. For example, A(t1,[X]), B(t2),
      // A(t3,[X,Y]) give A(t1,t3,[X merged,Y]) followed by B(t2).
      result.add(first.copy().setTemplates(allTemplates).setSubCategories(deep ? merge(allSubs, true) : allSubs).build());
    }
    return result;
  }

  /**
   * @see #merge(List)
   */
  public static List<TemplateCategory> mergeCategories(List<TemplateCategory> categories) {
    return merge(categories);
  }

  /**
   * @param deep <code>true</code> to merge the subcategories at every level, <code>false</code>
   *             for the direct subcategories only.
   * @return A copy of this category whose subcategories of the same name are merged.
   */
  public TemplateCategory mergeCategories(boolean deep) {
    // Shallow mode joins same-named direct subcategories but leaves their own subcategories as
    // they are; this category's templates are kept unchanged.
    return copy().setSubCategories(merge(subcategories, deep)).build();
  }

  /**
   * @return A builder holding the properties of this category.
   */
  private TemplateTreeBuilder copy() {
    // The builder receives the current lists and copies them, so editing it never changes this
    // category.
    return new TemplateTreeBuilder().setId(id).setName(name).setTitle(title).setLocation(location)
        .setDescription(description).setDocumentType(documentType).setFrameworkId(frameworkId).setExpanded(expanded).setVisible(visible)
        .setTemplates(templates).setSubCategories(subcategories);
  }

  @Override
  public boolean equals(Object obj) {
    // Unlike AbstractTemplate, this equals uses instanceof, and it compares the stored name rather
    // than the translated one.
    if (!(obj instanceof TemplateCategory)) {
      return false;
    }
    TemplateCategory o = (TemplateCategory) obj;
    // The description, document type, framework id, expanded and visible flags are not compared,
    // so categories that differ only in those count as equal.
    return Objects.equals(id, o.id) && Objects.equals(name, o.name) && Objects.equals(title, o.title)
        && Objects.equals(location, o.location) && templates.equals(o.templates)
        && subcategories.equals(o.subcategories);
  }

  @Override
  public int hashCode() {
    // The hash uses a subset of the fields equals compares, so equal categories always have equal
    // hash codes.
    return Objects.hash(id, name, title, location);
  }

  @Override
  public String toString() {
    // A nameless category prints as "null" instead of throwing.
    return String.valueOf(getName());
  }
}
