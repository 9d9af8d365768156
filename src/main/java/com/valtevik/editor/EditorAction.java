/*
 * Base for editor actions whose label is the translation of a name key, read once when the action
 * is built, and whose id is that same key. Subclasses do their work in performAction, which run
 * calls. A page detector can be set at any time. updateForPage then enables or disables the action
 * for the page id it is given; without a detector it leaves the enabled state as it is.
 */
package com.valtevik.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * An editor action whose text is the translation of its name key. A page detector, when set,
 * enables the action only on the pages it accepts.
 */
public abstract class EditorAction extends Action {

  /**
   * Tells on which editor pages an action works.
   */
  public interface PageDetector {
    /**
     * @param pageId The id of a page ("Text", "Grid"...).
     * @return <code>true</code> when the action works on that page.
     */
    boolean isEnabledForPage(String pageId);
  }

  /**
   * Translation support.
   */
  protected static final Translator translator = I18nManager.getTranslator();

  /**
   * The key of the action name.
   */
  private final String nameKey;

  /**
   * The key of the category (menu) of the action, may be <code>null</code>.
   */
  private final String categoryKey;

  /**
   * The page detector, may be <code>null</code>.
   */
  private PageDetector pageDetector;

  /**
   * Constructor.
   *
   * @param nameKey The key of the action name.
   * @param categoryKey The key of the category, may be <code>null</code>.
   */
  public EditorAction(String nameKey, String categoryKey) {
    this(nameKey, categoryKey, null);
  }

  /**
   * Constructor.
   *
   * @param nameKey The key of the action name.
   * @param categoryKey The key of the category, may be <code>null</code>.
   * @param icon The icon, may be <code>null</code>.
   */
  public EditorAction(String nameKey, String categoryKey, ImageDescriptor icon) {
    // Translation happens only here, so the label keeps the language that was active when the
    // action was built.
    super(translator.getString(nameKey), icon);
    this.nameKey = nameKey;
    this.categoryKey = categoryKey;
    // Using the name key as id means two actions built with the same key share an id.
    setId(nameKey);
  }

  /**
   * @return The key of the action name.
   */
  public String getNameKey() {
    return nameKey;
  }

  /**
   * @return The key of the category, may be <code>null</code>.
   */
  public String getCategoryKey() {
    return categoryKey;
  }

  /**
   * @param pageDetector Enables the action only on the pages it accepts.
   */
  public void setPageDetector(PageDetector pageDetector) {
    this.pageDetector = pageDetector;
  }

  /**
   * Enables the action for the active page.
   *
   * @param pageId The id of the active page.
   */
  public void updateForPage(String pageId) {
    // With no detector, the enabled state set elsewhere is kept; a detector overrides it on every
    // page change.
    if (pageDetector != null) {
      setEnabled(pageDetector.isEnabledForPage(pageId));
    }
  }

  @Override
  public void run() {
    performAction();
  }

  /**
   * Does the work of the action.
   */
  public abstract void performAction();
}
