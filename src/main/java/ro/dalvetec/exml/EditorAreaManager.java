/*
 * Presents the tabbed editor area through the editor-manager contract. A tab whose page is a
 * BaseEditor stands for itself; any other tab gets a DocumentTabEditor, created on first request,
 * cached by its URL's external form, and tracking its file on disk. Listeners hear editorOpened
 * when such an editor is created, and selection and activation events on each selection change.
 * Editor lists are rebuilt from the tabs on every call, and that pass also drops cached editors of
 * documents no longer open. checkForChanges and closeOtherUnmodifiedEditors walk the tabs, so any
 * tab with a URL, even an editor page, gets a cached editor.
 */
package ro.dalvetec.exml;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.exml.editor.AutomaticValidationManager;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManagerBase;
import ro.dalvetec.exml.editor.EditorManagerListener;

/**
 * The editor manager of the editor area of the main frame: one editor for each document tab.
 * Unmodified documents can be unloaded to placeholders, and the open documents are checked for
 * changes made to their files outside the application.
 */
public class EditorAreaManager extends EditorManagerBase {

  /**
   * The editor area.
   */
  private final EditorArea editorArea;

  /**
   * The editors of the open tabs, by the external form of their location.
   */
  private final Map<String, DocumentTabEditor> editors = new HashMap<>();

  /**
   * The listeners.
   */
  private final List<EditorManagerListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * <code>true</code> while the documents are checked for changes.
   */
  private boolean checking;

  /**
   * @param editorArea The editor area.
   */
  public EditorAreaManager(EditorArea editorArea) {
    // The area is stored before the listeners are added, since both listeners read it.
    this.editorArea = editorArea;
    editorArea.addChangeListener(e -> {
      // Any tab with a location gets its editor, and so its file checker, when first selected.
      int index = editorArea.getSelectedIndex();
      if (index != -1) {
        // The file of a selected document is checked for changes from now on.
        getDocumentEditor(index);
      }
      // One EditorInstance is shared by all listeners, and each listener hears selected, activated
      // and base-activated in that order.
      BaseEditor selected = getSelectedEditor();
      if (selected != null) {
        EditorInstance instance = new EditorInstance(selected);
        for (EditorManagerListener l : listeners) {
          l.editorSelected(selected);
          l.editorActivated(instance);
          l.baseEditorActivated(selected);
        }
      }
    });
    // A tab the user selects gives its page the focus, as an activated editor has it.
    editorArea.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // A press outside the tab headers gives -1, so clicks in the content are left alone.
        int index = editorArea.indexAtLocation(e.getX(), e.getY());
        Container root = editorArea.getFocusCycleRootAncestor();
        // The editor of the tab takes in the content of its page before the focus goes there.
        if (index != -1 && root != null && getEditorAt(index) != null) {
          Component first = root.getFocusTraversalPolicy()
              .getFirstComponent((Container) editorArea.getComponentAt(index));
          if (first != null) {
            first.requestFocusInWindow();
          }
        }
      }
    });
  }

  /**
   * @param index A tab index.
   * @return The editor of the tab: the page itself when it is an editor, otherwise the editor kept
   * for its document, which holds the content of the page; <code>null</code> for a tab with neither.
   */
  private BaseEditor getEditorAt(int index) {
    Component page = editorArea.getComponentAt(index);
    // An editor page is returned as is and gets no cache entry here.
    if (page instanceof BaseEditor) {
      return (BaseEditor) page;
    }
    DocumentTabEditor editor = getDocumentEditor(index);
    if (editor != null) {
      // For a placeholder this does nothing, since its layout is not a BorderLayout.
      editor.holdContentOf(page);
    }
    return editor;
  }

  /**
   * @param index A tab index.
   * @return The editor kept for the document of the tab, which checks its file for changes;
   * <code>null</code> if the tab has no location.
   */
  private synchronized DocumentTabEditor getDocumentEditor(int index) {
    // Synchronized because the cache is read and filled here and pruned in getTabEditors; a tab
    // without a URL gives null.
    URL url = editorArea.getURLAt(index);
    if (url == null) {
      return null;
    }
    // The editor is created and announced only once per location; a document reopened after its
    // entry was pruned gets a new editor and a new editorOpened.
    DocumentTabEditor editor = editors.get(url.toExternalForm());
    if (editor == null) {
      editor = new DocumentTabEditor(editorArea, this, url);
      editors.put(url.toExternalForm(), editor);
      EditorInstance instance = new EditorInstance(editor);
      for (EditorManagerListener l : listeners) {
        l.editorOpened(instance);
      }
    }
    return editor;
  }

  /**
   * @return The editors of all tabs. The editors kept for documents no longer open are dropped.
   */
  private synchronized List<BaseEditor> getTabEditors() {
    // One entry per tab that has an editor; tabs without one are skipped.
    List<BaseEditor> result = new ArrayList<>();
    Set<String> open = new HashSet<>();
    for (int i = 0; i < editorArea.getTabCount(); i++) {
      BaseEditor editor = getEditorAt(i);
      if (editor != null) {
        result.add(editor);
      }
      URL url = editorArea.getURLAt(i);
      if (url != null) {
        open.add(url.toExternalForm());
      }
    }
    // Entries of closed documents are dropped. With a and b cached and only a open, b is removed
    // and its file is no longer checked.
    editors.keySet().retainAll(open);
    return result;
  }

  /**
   * Checks all loaded documents for changes made to their files outside the application.
   */
  public void checkForChanges() {
    // The frame is activated again when a question closes; that check waits for this one.
    if (checking) {
      // A check started while one is running returns at once.
      return;
    }
    checking = true;
    try {
      for (int i = 0; i < editorArea.getTabCount(); i++) {
        DocumentTabEditor editor = getDocumentEditor(i);
        // Placeholders are skipped; their documents are read again when they are loaded.
        if (editor != null && !editorArea.isUnloaded(i)) {
          editor.checkForChange();
        }
      }
    } finally {
      // The flag is cleared even when a check throws, so later checks still run.
      checking = false;
    }
  }

  @Override
  public boolean closeOtherUnmodifiedEditors(BaseEditor keep) {
    // The kept editor is found by component, or failing that by location, as setSelectedEditor
    // does.
    int keepIndex = editorArea.indexOfComponent(keep);
    if (keepIndex == -1 && keep.getEditorLocation() != null) {
      keepIndex = editorArea.indexOf(keep.getEditorLocation());
    }
    boolean unloaded = false;
    for (int i = 0; i < editorArea.getTabCount(); i++) {
      DocumentTabEditor editor = getDocumentEditor(i);
      // Untitled documents have no file to load again from.
      if (i != keepIndex && editor != null && !editorArea.isUnloaded(i) && !editor.isModified()) {
        // isModified covers the tab's editor too, so only tabs with no pending edits are unloaded;
        // the result is true when at least one was.
        editorArea.unload(i);
        unloaded = true;
      }
    }
    return unloaded;
  }

  @Override
  public EditorInstance findEditor(String url) {
    // Same lookup as getEditor, by exact external form.
    return getEditor(url);
  }

  @Override
  public EditorInstance getCurrentEditor() {
    BaseEditor selected = getSelectedEditor();
    return selected != null ? new EditorInstance(selected) : null;
  }

  @Override
  public EditorInstance[] getAllIEditors() {
    return getAllEditors();
  }

  @Override
  public boolean hasUnsavedModifications() {
    // Stops at the first modified tab; placeholders count through their tab editor's own flag.
    for (BaseEditor editor : getTabEditors()) {
      if (editor.isModified()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public EditorInstance getEditorForURL(URL url) {
    return getEditorForURL(url, false);
  }

  @Override
  public EditorInstance getEditorForURL(URL url, boolean create) {
    // An existing editor is returned without opening anything; with create set, the document is
    // opened and looked up again, and on a read error the message is shown and null is returned.
    EditorInstance instance = getEditor(url.toExternalForm());
    if (instance == null && create) {
      try {
        editorArea.open(url);
        instance = getEditor(url.toExternalForm());
      } catch (IOException e) {
        Application.getInstance().showErrorMessage(e);
      }
    }
    return instance;
  }

  @Override
  public void addEditorManagerListener(EditorManagerListener listener) {
    // The copy-on-write list lets a listener add or remove listeners during a notification without
    // affecting the loop in progress.
    listeners.add(listener);
  }

  @Override
  public void removeEditorManagerListener(EditorManagerListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void fireEditorRelocated(EditorInstance instance, URL oldLocation) {
    for (EditorManagerListener l : listeners) {
      l.editorRelocated(instance, oldLocation);
    }
  }

  @Override
  public EditorInstance[] getAllEditors() {
    List<EditorInstance> result = new ArrayList<>();
    for (BaseEditor editor : getTabEditors()) {
      result.add(new EditorInstance(editor));
    }
    return result.toArray(new EditorInstance[0]);
  }

  @Override
  public EditorInstance getEditor(String url) {
    for (BaseEditor editor : getTabEditors()) {
      // Editors without a location never match; the match is the exact string of the external
      // form.
      if (editor.getEditorLocation() != null && editor.getEditorLocation().toExternalForm().equals(url)) {
        return new EditorInstance(editor);
      }
    }
    return null;
  }

  @Override
  public BaseEditor getSelectedEditor() {
    int index = editorArea.getSelectedIndex();
    return index != -1 ? getEditorAt(index) : null;
  }

  @Override
  public void setSelectedEditor(BaseEditor editor) {
    // Same lookup as closeOtherUnmodifiedEditors: by component, then by location.
    int index = editorArea.indexOfComponent(editor);
    if (index == -1 && editor.getEditorLocation() != null) {
      index = editorArea.indexOf(editor.getEditorLocation());
    }
    if (index != -1) {
      editorArea.setSelectedIndex(index);
    }
  }

  @Override
  public void open(URL url, String contentType, String initialPage) throws IOException {
    // The content type and initial page are not used; the area picks the page from the URL.
    editorArea.open(url);
  }

  @Override
  public void saveAll(boolean askUser) {
    // Only modified editors are saved.
    for (BaseEditor editor : getTabEditors()) {
      if (editor.isModified()) {
        // askUser is about choosing a location for new documents, not about whether to save.
        editor.save();
      }
    }
  }

  @Override
  public void saveAllExceptNew(boolean askUser) {
    // New documents are saved the same way as the others.
    saveAll(askUser);
  }

  @Override
  public void resetLayout() {
    // The editor area has a single tab pane.
  }

  @Override
  public PerspectiveManager getPerspectiveManager() {
    return null;
  }

  @Override
  public AutomaticValidationManager getAutomaticallyValidationManager() {
    return null;
  }
}
