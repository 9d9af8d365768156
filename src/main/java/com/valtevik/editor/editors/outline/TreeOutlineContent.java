/*
 * Shows the items of the editor text as a tree and lets them be cut, copied, pasted and deleted
 * from a context menu. refresh parses the whole document text into a new model and feeds it to the
 * tree, which reads children through the content provider. Every edit made from the menu replaces
 * document text and then calls refresh, because the old items' offsets no longer match the text. A
 * selection the user makes in the focused tree moves the editor selection to that item's text. The
 * editing methods act on selectedItem, which they expect a subclass to set, and do nothing when it
 * is null.
 */
package com.valtevik.editor.editors.outline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.outline.SiblingProvider;
import ro.dalvetec.outline.TokenTreeModel;
import ro.dalvetec.outline.item.TokenItem;

/**
 * An outline shown as a tree of the items of a structured document, with a context menu to cut,
 * copy, paste and delete the text of the items.
 */
public abstract class TreeOutlineContent extends OutlineContent {

  /**
   * The tree.
   */
  protected TreeViewer treeViewer;

  /**
   * The item the context menu acts on.
   */
  protected TokenItem selectedItem;

  /**
   * The model.
   */
  private TokenTreeModel tokenModel;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param siblingProvider The host of the editor page, may be <code>null</code>.
   */
  public TreeOutlineContent(OxygenBaseEditor editor, SiblingProvider siblingProvider) {
    super(editor, siblingProvider);
  }

  /**
   * @return The label provider of the tree.
   */
  protected abstract ILabelProvider createLabelProvider();

  /**
   * Fills the context menu.
   *
   * @param manager The menu.
   * @param externalMenuItems Items contributed by others.
   */
  protected abstract void fillContextMenu(IMenuManager manager, List externalMenuItems);

  @Override
  public void createControl(Composite parent) {
    treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    treeViewer.setContentProvider(new ITreeContentProvider() {
      @Override
      public Object[] getElements(Object input) {
        // Top-level elements are the children of the model root. An empty array is returned while
        // no model exists yet.
        return tokenModel != null ? tokenModel.getChildren(tokenModel.getRoot()).toArray() : new Object[0];
      }

      @Override
      public Object[] getChildren(Object parentElement) {
        // Unlike getElements, these methods use the model without a null check, as the tree only
        // asks for them after setInput has been given a model.
        return tokenModel.getChildren(parentElement).toArray();
      }

      @Override
      public Object getParent(Object element) {
        return element instanceof TokenItem ? ((TokenItem) element).getParent() : null;
      }

      @Override
      public boolean hasChildren(Object element) {
        return tokenModel.getChildCount(element) > 0;
      }
    });
    treeViewer.setLabelProvider(createLabelProvider());
    treeViewer.addSelectionChangedListener(e -> {
      TokenItem item = getTokenItem(e.getSelection());
      // The focus test keeps selection changes that do not come from the user in the tree, such as
      // those during setInput, from moving the editor selection.
      if (item != null && treeViewer.getControl().isFocusControl()) {
        OutlineSync.selectItem(editor, item, false);
      }
    });
    MenuManager menu = new MenuManager("#PopupMenu");
    // With remove-all-when-shown, the menu is emptied before each showing and rebuilt by
    // fillContextMenu, which here always receives an empty list of external items.
    menu.setRemoveAllWhenShown(true);
    menu.addMenuListener(m -> fillContextMenu(m, new ArrayList<Object>()));
    treeViewer.getControl().setMenu(menu.createContextMenu(treeViewer.getControl()));
    // Builds the first model now that the tree exists, so the outline is filled as soon as it
    // appears.
    refresh();
  }

  @Override
  public Control getControl() {
    return treeViewer != null ? treeViewer.getControl() : null;
  }

  @Override
  public void refresh() {
    IDocument doc = editor.getDocument();
    // A missing document gives a model of the empty string rather than null, so getTokenModel
    // returns a model after every refresh.
    tokenModel = new TokenTreeModel(doc != null ? doc.get() : "");
    // The model is rebuilt even when the tree is absent or disposed, but only a live tree is given
    // it as input.
    if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
      treeViewer.setInput(tokenModel);
      // Level 2 shows the top-level items with their direct children and leaves deeper levels
      // collapsed.
      treeViewer.expandToLevel(2);
    }
  }

  /**
   * @return The model.
   */
  public TokenTreeModel getTokenModel() {
    return tokenModel;
  }

  /**
   * @param selection A selection of the tree.
   * @return Its first item, <code>null</code> when empty.
   */
  protected TokenItem getTokenItem(ISelection selection) {
    // Only the first element of a multiple selection is used. A selection whose first element is
    // not an item yields null.
    if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).getFirstElement() instanceof TokenItem) {
      return (TokenItem) ((IStructuredSelection) selection).getFirstElement();
    }
    return null;
  }

  /**
   * @return The selection of the tree.
   */
  protected ISelection getOutlineSelection() {
    return treeViewer.getSelection();
  }

  /**
   * @return The text of the selected item.
   */
  private String getSelectedText() throws BadLocationException {
    // The text runs from the item's start offset to its end offset. It throws when the offsets no
    // longer fit the document, which the callers treat as nothing to do.
    return selectedItem != null
        ? editor.getDocument().get(selectedItem.getStartOffset(), selectedItem.getEndOffset() - selectedItem.getStartOffset())
        : null;
  }

  /**
   * Removes the text of the selected item.
   *
   * @param cut <code>true</code> to copy it to the clipboard first.
   */
  protected void removeSelection(boolean cut) {
    try {
      if (cut) {
        // Copying happens before the removal, because after it the item's offsets would point at
        // other text.
        copySelection();
      }
      if (selectedItem != null) {
        editor.getDocument().replace(selectedItem.getStartOffset(), selectedItem.getEndOffset() - selectedItem.getStartOffset(), "");
        // Removing text shifts every later offset, so the model is rebuilt.
        refresh();
      }
    } catch (BadLocationException e) {
      // The text changed meanwhile.
    }
  }

  /**
   * Copies the text of the selected item to the clipboard.
   */
  protected void copySelection() {
    try {
      String text = getSelectedText();
      // An empty item text is not copied, which leaves the current clipboard contents in place.
      if (text != null && !text.isEmpty()) {
        Clipboard cb = new Clipboard(treeViewer.getControl().getDisplay());
        cb.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        // Each clipboard object is created and disposed within the call, so no clipboard handle
        // outlives it.
        cb.dispose();
      }
    } catch (BadLocationException e) {
      // The text changed meanwhile.
    }
  }

  /**
   * Pastes the clipboard text after the selected item.
   */
  protected void pasteSelection() {
    Clipboard cb = new Clipboard(treeViewer.getControl().getDisplay());
    // The clipboard is read and released before the document is touched. A clipboard without text
    // gives null and nothing is pasted.
    String text = (String) cb.getContents(TextTransfer.getInstance());
    cb.dispose();
    if (text != null && selectedItem != null) {
      try {
        IDocument doc = editor.getDocument();
        int line = doc.getLineOfOffset(selectedItem.getEndOffset());
        // Line offset plus line length, which includes the line delimiter, is the start of the
        // next line. If the item ends on a line starting at 40 with length 12, the text goes in at
        // 52. On a last line without a delimiter this is the document end.
        int at = doc.getLineOffset(line) + doc.getLineLength(line);
        // A newline is added when missing so the line that follows the pasted text stays on its
        // own line.
        doc.replace(at, 0, text.endsWith("\n") ? text : text + "\n");
        refresh();
      } catch (BadLocationException e) {
        // The text changed meanwhile.
      }
    }
  }

  /**
   * Expands the whole tree.
   */
  protected void expandAll() {
    treeViewer.expandAll();
  }

  /**
   * Collapses the whole tree.
   */
  protected void collapseAll() {
    treeViewer.collapseAll();
  }
}
