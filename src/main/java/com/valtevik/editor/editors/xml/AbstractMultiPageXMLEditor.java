/*
 * Builds a tabbed editor in which each tab pairs a workbench editor part with an EditorPage,
 * stored in editorPages at the tab's index. getEditorActivePage and getActivePageID read back the
 * page of the selected tab. The global action map is handed out live, so callers fill it and
 * GlobalEditorAction looks actions up in it by ID.
 */
package com.valtevik.editor.editors.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.valtevik.editor.editors.OxygenEditorPart;

/**
 * A multi-page editor of the plugin: each page is an editor page with an id; the global actions
 * of the wrapped text editor are kept by id.
 */
public abstract class AbstractMultiPageXMLEditor extends MultiPageEditorPart implements OxygenEditorPart {

  /**
   * The global actions, by id.
   */
  private final Map<String, IAction> globalActions = new HashMap<String, IAction>();

  /**
   * The pages, in the order of the tabs.
   */
  private final List<EditorPage> editorPages = new ArrayList<EditorPage>();

  /**
   * Adds a page.
   *
   * @param page The page.
   * @param part The editor part of the page.
   * @param input The input of the part.
   * @return The index of the page.
   * @throws PartInitException When the part cannot be created.
   */
  protected int addEditorPage(EditorPage page, IEditorPart part, IEditorInput input) throws PartInitException {
    int index = addPage(part, input);
    setPageText(index, page.getPageID());
    // The list is padded with nulls so any returned index can be set. Example: with size 2 and
    // index 3, nulls fill slots 2 and 3, then slot 3 takes the page.
    while (editorPages.size() <= index) {
      editorPages.add(null);
    }
    editorPages.set(index, page);
    return index;
  }

  /**
   * @return The active page, <code>null</code> when none.
   */
  public EditorPage getEditorActivePage() {
    int index = getActivePage();
    // The range check covers a negative index when no tab is active, and tabs added through
    // addPage directly.
    return index >= 0 && index < editorPages.size() ? editorPages.get(index) : null;
  }

  @Override
  public String getActivePageID() {
    EditorPage page = getEditorActivePage();
    return page != null ? page.getPageID() : null;
  }

  @Override
  public Map<String, IAction> getGlobalActionsMap() {
    return globalActions;
  }
}
