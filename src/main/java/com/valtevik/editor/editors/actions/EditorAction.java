/*
 * Base for the editor contributor's actions. The constructor translates the name key into the
 * label, reuses the key as the action id, and stores fixed flags for the editable, selection and
 * toolbar needs, which callers read through the getters. Subclasses put their work in perform,
 * which the JFace run entry point calls, and decide for each page through isEnabledForPage.
 */
package com.valtevik.editor.editors.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

import com.valtevik.editor.EditorActionItem;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * A menu and toolbar action of the editor contributor, enabled by the active page.
 */
public abstract class EditorAction extends Action implements EditorActionItem {

  /**
   * Translation support.
   */
  protected static final Translator translator = I18nManager.getTranslator();

  /**
   * The key of the category (menu) of the action.
   */
  private final String categoryKey;

  /**
   * <code>true</code> when the action needs a modifiable document.
   */
  private final boolean needsEditable;

  /**
   * <code>true</code> when the action needs a selection.
   */
  private final boolean needsSelection;

  /**
   * <code>true</code> when the action is shown in the toolbar.
   */
  private final boolean inToolbar;

  /**
   * Constructor.
   *
   * @param nameKey The key of the action name.
   * @param categoryKey The key of the category.
   * @param icon The icon, may be <code>null</code>.
   * @param needsEditable <code>true</code> when the action needs a modifiable document.
   * @param needsSelection <code>true</code> when the action needs a selection.
   * @param inToolbar <code>true</code> when the action is shown in the toolbar.
   */
  public EditorAction(String nameKey, String categoryKey, ImageDescriptor icon, boolean needsEditable,
      boolean needsSelection, boolean inToolbar) {
    // The label is translated once, here, through the class-wide translator, while the
    // untranslated key becomes the id on the next line, so the id does not depend on the language.
    super(translator.getString(nameKey), icon);
    setId(nameKey);
    // The category and the three flags are final and fixed at construction; nothing in this class
    // changes them afterwards.
    this.categoryKey = categoryKey;
    this.needsEditable = needsEditable;
    this.needsSelection = needsSelection;
    this.inToolbar = inToolbar;
  }

  /**
   * JFace calls run when the action fires, and run only forwards to perform, so subclasses
   * implement a single method.
   */
  @Override
  public void run() {
    perform();
  }

  /**
   * Does the work of the action.
   */
  public abstract void perform();

  /**
   * @param pageId The id of the active page.
   * @return <code>true</code> when the action works on that page.
   */
  public abstract boolean isEnabledForPage(String pageId);

  /**
   * @return The key of the category.
   */
  public String getCategoryKey() {
    return categoryKey;
  }

  /**
   * @return <code>true</code> when the action needs a modifiable document.
   */
  public boolean isNeedsEditable() {
    return needsEditable;
  }

  /**
   * @return <code>true</code> when the action needs a selection.
   */
  public boolean isNeedsSelection() {
    return needsSelection;
  }

  /**
   * @return <code>true</code> when the action is shown in the toolbar.
   */
  public boolean isInToolbar() {
    return inToolbar;
  }
}
