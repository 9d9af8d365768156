/*
 * Shows several text outline pages as tabs of one outline. The tabs are labelled by the keys given
 * to addPage and appear in the order the pages were added. Pages must be added before
 * createControl, which builds one tab per page at that moment and selects the first. Refreshing
 * and disposing are passed on to every page. This page keeps no selection of its own: the
 * selection methods do nothing and getSelection is always empty.
 */
package com.valtevik.editor.editors.outline;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import com.valtevik.editor.editors.OxygenBaseEditor;

/**
 * An outline page holding one outline page per editor page, in tabs.
 */
public class MultiOutlinePage extends Page implements IContentOutlinePage {

  /** The editor. */
  protected final OxygenBaseEditor editor;
  /** The pages, by label. */
  private final Map<String, TextOutlinePage> pages = new LinkedHashMap<String, TextOutlinePage>();
  /** The tabs. */
  private CTabFolder folder;
  /** <code>true</code> once disposed. */
  private boolean disposed;

  /**
   * Constructor.
   *
   * @param editor The editor.
   */
  public MultiOutlinePage(OxygenBaseEditor editor) {
    this.editor = editor;
  }

  /**
   * @param label The tab label.
   * @param page The page.
   */
  public void addPage(String label, TextOutlinePage page) {
    // Adding a label that is already present replaces its page but keeps the tab's original
    // position, because the map preserves first-insertion order.
    pages.put(label, page);
  }

  @Override
  public void createControl(Composite parent) {
    folder = new CTabFolder(parent, SWT.BOTTOM);
    for (Map.Entry<String, TextOutlinePage> e : pages.entrySet()) {
      CTabItem item = new CTabItem(folder, SWT.NONE);
      item.setText(e.getKey());
      // Each page builds its control with the folder as parent, so the control can be set as the
      // content of its tab.
      e.getValue().createControl(folder);
      item.setControl(e.getValue().getControl());
    }
    // With no pages the folder has no items and nothing is selected.
    if (folder.getItemCount() > 0) {
      folder.setSelection(0);
    }
  }

  @Override
  public Control getControl() {
    // Null until createControl has run.
    return folder;
  }

  @Override
  public void setFocus() {
    if (folder != null) {
      folder.setFocus();
    }
  }

  /**
   * Rebuilds the outlines.
   */
  public void refreshOutline() {
    for (TextOutlinePage p : pages.values()) {
      p.refresh();
    }
  }

  /**
   * @return <code>true</code> once disposed.
   */
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    // Set before the pages are disposed, so isDisposed already reports true while they are being
    // released.
    disposed = true;
    for (TextOutlinePage p : pages.values()) {
      p.dispose();
    }
    super.dispose();
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    // The selection is followed by each page.
  }

  @Override
  public ISelection getSelection() {
    // Always empty, since the selection lives in each tab's own page.
    return StructuredSelection.EMPTY;
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    // The selection is followed by each page.
  }

  @Override
  public void setSelection(ISelection selection) {
    // The selection is followed by each page.
  }
}
