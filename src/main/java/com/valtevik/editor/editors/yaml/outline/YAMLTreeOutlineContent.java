/*
 * Tree outline content for YAML that labels nodes with YAMLOutlineLabelProvider and builds the
 * outline context menu. Opening the menu stores the selected token, syncs the editor to it, then
 * offers cut, copy, paste and delete, plus expand all and collapse all when at most one node is
 * selected.
 */
package com.valtevik.editor.editors.yaml.outline;

import com.valtevik.editor.EditorAction;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.outline.OutlineSync;
import com.valtevik.editor.editors.outline.TreeOutlineContent;
import com.valtevik.editor.swtutil.IconRegistry;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

import ro.dalvetec.outline.SiblingProvider;

public class YAMLTreeOutlineContent extends TreeOutlineContent{
  
  /**
   * Default C'tor.
   */
  public YAMLTreeOutlineContent(OxygenBaseEditor textEditor, SiblingProvider siblingProvider) {
    super(textEditor, siblingProvider);
  }
  @Override
  protected ILabelProvider createLabelProvider() {
    return new YAMLOutlineLabelProvider(this);
  }
  
  @Override
  protected void fillContextMenu(IMenuManager manager, List externalMenuItems) {
    // The selection replaces whatever the inherited selectedItem field held before.
    selectedItem = getTokenItem(treeViewer.getSelection());

    // With no selection or a type 0 item the menu stays empty and the editor is not synced.
    if (selectedItem == null || selectedItem.getType() == 0) {
      return;
    }
    
    // Syncing happens each time the menu is built, before any of its actions can run.
    OutlineSync.selectItem(editor, selectedItem, false);
    
    IAction cut = new EditorAction("Edit_Cut", null, IconRegistry.cutIcon) {
      @Override
      public void performAction() {
        // Cut and Delete both call removeSelection, differing only in the flag: true here, false
        // for Delete.
        removeSelection(true);
      }
    };
    manager.add(cut);
    // The workbench action id and command id tie this item to the standard cut command, as is done
    // for copy, paste and delete below.
    cut.setId(ActionFactory.CUT.getId());
    cut.setActionDefinitionId("org.eclipse.ui.edit.cut");
    
    IAction copy = new EditorAction("Edit_Copy", null, IconRegistry.copyIcon) {
      @Override
      public void performAction() {
        copySelection();
      }
    };
    manager.add(copy);
    copy.setId(ActionFactory.COPY.getId());
    copy.setActionDefinitionId("org.eclipse.ui.edit.copy");
    
    IAction paste = new EditorAction("Edit_Paste", null, IconRegistry.pasteIcon) {
      @Override
      public void performAction() {
        pasteSelection();
      }
    };
    manager.add(paste);
    paste.setId(ActionFactory.PASTE.getId());
    paste.setActionDefinitionId("org.eclipse.ui.edit.paste");
    
    IAction delete = new EditorAction("Delete", null, IconRegistry.deleteIcon) {
      @Override
      public void performAction() {
        removeSelection(false);
      }
    };
    manager.add(delete);
    delete.setId(ActionFactory.DELETE.getId());
    delete.setActionDefinitionId("org.eclipse.ui.edit.delete");
    
    IStructuredSelection selection = (IStructuredSelection) getOutlineSelection();
    // Expand and collapse are offered only when at most one node is selected; a multi-selection
    // gets only the four edit actions.
    if (selection.size() <= 1) {
      manager.add(new Separator());

      IAction expandAll = new EditorAction("Expand_all", null, IconRegistry.expandAllIcon) {
        @Override
        public void performAction() {
          expandAll();
        }
      };
      manager.add(expandAll);
      
      IAction collapsAll = new EditorAction("Collapse_all", null, IconRegistry.collapseAllIcon) {
        @Override
        public void performAction() {
          collapseAll();
        }
      };
      manager.add(collapsAll);
    }
    
  }
}
