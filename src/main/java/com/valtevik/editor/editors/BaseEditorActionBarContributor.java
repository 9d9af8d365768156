/*
 * Builds the menu and toolbar of one editor type from the lists a subclass returns, where a null
 * entry becomes a separator. It keeps a set of registered actions whose enabled state checkEnabled
 * recomputes from the active editor, the active page id and whether the editor can be edited.
 * setActiveEditor records the part the actions work on, and for context-sensitive types it swaps
 * the key binding contexts. Subclasses adapt the single-page defaults by overriding
 * getActivePageID2, unwrapEditorPart and isMultiPageEnabled.
 */
package com.valtevik.editor.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.valtevik.editor.EditorActionItem;
import com.valtevik.editor.editors.actions.EditorAction;
import com.valtevik.editor.swtutil.IconRegistry;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Contributes the menu and toolbar of an editor type: the common validation, formatting, comment
 * and folding actions, plus the actions of the type; enables them for the active editor and page,
 * and activates the key binding scopes of the type.
 */
public abstract class BaseEditorActionBarContributor extends EditorActionBarContributor {

  /**
   * Translation support.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The registered actions.
   */
  private final List<IAction> registeredActions = new ArrayList<IAction>();

  /**
   * The active editor part.
   */
  private IEditorPart activeEditorPart;

  /**
   * The context activations of the active editor.
   */
  private final List<IContextActivation> activations = new ArrayList<IContextActivation>();

  /**
   * Validates the document (first in the menu).
   */
  protected final EditorAction menuHeaderAction = new EditorAction("Validate", "Document", IconRegistry.VALIDATE_ICON,
      false, false, true) {
    // Each action looks up the active editor when it runs, not when it is built, so one instance
    // serves whichever editor is active.
    @Override
    public void perform() {
      // Validation runs only for editors that have a validation assistant; for any other active
      // editor the action does nothing.
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      if (editor instanceof ValidationBaseEditor) {
        ((ValidationBaseEditor) editor).getValidationAssistant().validate();
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      // The page id is ignored: the action is available on every page as long as the active editor
      // supports validation.
      return getActiveOxygenBaseEditor() instanceof ValidationBaseEditor;
    }
  };

  /**
   * Validates the document (first in the toolbar).
   */
  protected final EditorAction toolbarHeaderAction = menuHeaderAction;

  /**
   * Formats and indents the document.
   */
  protected final EditorAction primaryDocumentAction = new EditorAction("Format_and_indent", "Document",
      IconRegistry.FORMAT_ICON, true, false, true) {
    @Override
    public void perform() {
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      if (editor != null) {
        editor.prettyPrint();
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      // Formatting is allowed on every page, but checkEnabled still disables it when no base
      // editor is active, or when the action needs an editable editor and the editor is read-only.
      return true;
    }
  };

  /**
   * Comments or uncomments the selected lines.
   */
  protected final EditorAction secondaryDocumentAction = new EditorAction("Toggle_comment", "Document", null,
      true, false, false) {
    @Override
    public void perform() {
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      if (editor != null) {
        editor.toggleLineComments();
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      // Enabled only for languages with a line comment start; an editor that returns null from
      // getLineCommentString disables it.
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      return editor != null && editor.getLineCommentString() != null;
    }
  };

  /**
   * Expands all the folds.
   */
  protected final EditorAction primaryToolAction = new EditorAction("Expand_all", "Folding", IconRegistry.expandAllIcon,
      false, false, false) {
    @Override
    public void perform() {
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      if (editor != null) {
        editor.doViewerOperation(ProjectionViewer.EXPAND_ALL);
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      // Folding works only on the text page, and a null page id is treated as the text page.
      return "Text".equals(pageId) || pageId == null;
    }
  };

  /**
   * Collapses all the folds.
   */
  protected final EditorAction secondaryToolAction = new EditorAction("Collapse_all", "Folding",
      IconRegistry.collapseAllIcon, false, false, false) {
    @Override
    public void perform() {
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      if (editor != null) {
        editor.doViewerOperation(ProjectionViewer.COLLAPSE_ALL);
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      return "Text".equals(pageId) || pageId == null;
    }
  };

  /**
   * Removes the validation problems of the document.
   */
  protected final EditorAction trailingAction = new EditorAction("Clear_validation_markers", "Document", null,
      false, false, false) {
    @Override
    public void perform() {
      OxygenBaseEditor editor = getActiveOxygenBaseEditor();
      // Passes an empty problem list and zero counts to updateErrors; this is how the action
      // removes the shown validation problems.
      if (editor instanceof ValidationBaseEditor) {
        ((ValidationBaseEditor) editor).updateErrors(new ArrayList<>(), 0, 0, 0);
      }
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      return getActiveOxygenBaseEditor() instanceof ValidationBaseEditor;
    }
  };

  /**
   * The toolbar item of the actions the editor type does not support (an always disabled entry).
   */
  protected final EditorActionItem unsupportedToolbarItem = new EditorAction("Not_supported", "Document", null,
      false, false, true) {
    @Override
    public void perform() {
      // Nothing to run.
    }

    @Override
    public boolean isEnabledForPage(String pageId) {
      // Always false, so checkEnabled keeps this entry disabled whenever it is registered.
      return false;
    }
  };

  /**
   * @return The name of the editor type (the menu title).
   */
  protected abstract String getEditorTypeName();

  /**
   * @return The menu actions, <code>null</code> for a separator.
   */
  protected abstract List<IAction> getMenuActions();

  /**
   * @return The toolbar actions, <code>null</code> for a separator.
   */
  protected abstract List<IAction> getToolbarActions();

  /**
   * @return The toolbar items added to the toolbar of the main window.
   */
  protected List<EditorActionItem> getExtraToolbarItems() {
    // By default the main window toolbar gets only the unsupported entry; subclasses override this
    // to add their own items.
    List<EditorActionItem> list = new ArrayList<EditorActionItem>();
    list.add(unsupportedToolbarItem);
    return list;
  }

  /**
   * @param action An action enabled with the active editor.
   */
  protected void registerAction(IAction action) {
    // Duplicates are ignored, so registering the same action twice does not make checkEnabled
    // update it twice.
    if (!registeredActions.contains(action)) {
      registeredActions.add(action);
    }
  }

  @Override
  public void contributeToMenu(IMenuManager menuManager) {
    // The submenu is titled with the editor type name and placed after the additions group of the
    // parent menu.
    MenuManager menu = new MenuManager(getEditorTypeName());
    for (IAction a : getMenuActions()) {
      if (a != null) {
        menu.add(a);
      } else {
        menu.add(new Separator());
      }
    }
    menuManager.insertAfter("additions", menu);
  }

  @Override
  public void contributeToToolBar(IToolBarManager toolBarManager) {
    // Entries are appended in list order, and null entries become separators.
    for (IAction a : getToolbarActions()) {
      if (a != null) {
        toolBarManager.add(a);
      } else {
        toolBarManager.add(new Separator());
      }
    }
  }

  @Override
  public void setActiveEditor(IEditorPart targetEditor) {
    activeEditorPart = targetEditor;
    // Contexts are swapped only for context-sensitive types, and only while the contributor is
    // attached to a page; otherwise only the active part is recorded.
    if (isContextSensitive() && getPage() != null) {
      IContextService service = getPage().getWorkbenchWindow().getService(IContextService.class);
      if (service != null) {
        // All previous activations are withdrawn before new ones are made, so switching between
        // editors of this type does not stack duplicates, and a null target leaves no context
        // active.
        service.deactivateContexts(activations);
        activations.clear();
        if (targetEditor != null) {
          for (String scope : getContextScopes()) {
            activations.add(service.activateContext(scope));
          }
        }
      }
    }
  }

  /**
   * Enables the registered actions for the active editor and page.
   */
  protected void checkEnabled() {
    // Example: a read-only editor on the Text page disables an action whose isNeedsEditable is
    // true, even if its page check accepts Text. With no base editor active, every registered
    // EditorAction is disabled, while registered actions of other types are left unchanged.
    OxygenBaseEditor editor = getActiveOxygenBaseEditor();
    String pageId = getActivePageID2();
    for (IAction a : registeredActions) {
      if (a instanceof EditorAction) {
        EditorAction ea = (EditorAction) a;
        ea.setEnabled(editor != null && ea.isEnabledForPage(pageId) && (!ea.isNeedsEditable() || editor.isEditable()));
      }
    }
  }

  /**
   * @return The active editor part.
   */
  protected IEditorPart getActiveEditorPart() {
    return activeEditorPart;
  }

  /**
   * @return The active multi-page editor part, <code>null</code> when the active part is not one.
   */
  protected IEditorPart getActiveMultiPageEditorPart() {
    // Returns the active part only when the type declares itself multi-page; with the default of
    // false this is always null.
    return isMultiPageEnabled() && activeEditorPart instanceof MultiPageEditorPart ? activeEditorPart : null;
  }

  /**
   * @return The base text editor of the active part, <code>null</code> when none.
   */
  protected OxygenBaseEditor getActiveOxygenBaseEditor() {
    // The active part first goes through unwrapEditorPart, so a wrapper part yields its inner base
    // editor when a subclass overrides the unwrapping.
    IEditorPart part = unwrapEditorPart(activeEditorPart);
    return part instanceof OxygenBaseEditor ? (OxygenBaseEditor) part : null;
  }

  /**
   * @param part An editor part.
   * @return The text editor it wraps, or the part itself.
   */
  protected IEditorPart unwrapEditorPart(IEditorPart part) {
    return part;
  }

  /**
   * @return The id of the active page, "Text" for a single page editor.
   */
  protected String getActivePageID2() {
    // Single-page default, so page-based checks such as folding always see Text.
    return "Text";
  }

  /**
   * @return <code>true</code> when the editors of the type are multi-page.
   */
  protected boolean isMultiPageEnabled() {
    return false;
  }

  /**
   * @return <code>true</code> to activate the key binding scopes of the type.
   */
  protected boolean isContextSensitive() {
    return false;
  }

  /**
   * @return The key binding scopes of the type.
   */
  protected String[] getContextScopes() {
    return new String[] {"com.valtevik.editor.allEditorsScope"};
  }
}
