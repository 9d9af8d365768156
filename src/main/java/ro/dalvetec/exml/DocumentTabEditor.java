/*
 * Gives a tab whose page is not itself an editor an editor identity, so the manager and the
 * workspace API can treat every tab alike. It holds no reference to the page; each query finds the
 * tab's index from the document location and forwards to whatever component sits there, so a
 * placeholder or a rebuilt page is picked up with no bookkeeping. It records the file's
 * modification time, and its FileChangeChecker compares against that when checkForChange runs. The
 * multi-page hooks of the base editor are left empty because a tab has one page.
 */
package ro.dalvetec.exml;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.IEditor;
import ro.dalvetec.exml.editor.RefreshSupport;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.filechange.EditorContext;
import ro.dalvetec.exml.filechange.FileChangeChecker;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;

/**
 * The editor of one document tab of the editor area, as the editor manager shows it: its
 * location, modified state, and the check of changes made to its file outside the application.
 */
public class DocumentTabEditor extends BaseEditor implements EditorContext, WSEditor {
  private static final long serialVersionUID = 1L;

  /**
   * The editor area holding the tab.
   */
  private final EditorArea editorArea;

  /**
   * Detects the changes of the file on disk.
   */
  private final FileChangeChecker fileChangeChecker;

  /**
   * @param editorArea The editor area holding the tab.
   * @param manager The editor manager of the area.
   * @param location The location of the document.
   */
  public DocumentTabEditor(EditorArea editorArea, EditorAreaManager manager, URL location) {
    // Only the manager reaches the base editor; the other collaborators are null, so this editor
    // has no content of its own until holdContentOf lends it the page's centre.
    super(null, manager, null, null, null);
    setLayout(new BorderLayout());
    this.editorArea = editorArea;
    setLoadedURL(location);
    // The query the Maps Manager adds to a topic it opens (its key scope context) goes with the editor.
    setCustomQueryParams(URLUtil.getURLInfo(location).getCustomQueryParameters());
    // getFileTimeStamp resolves the file from the editor location, so this call must follow
    // setLoadedURL; a location that is not an existing file records 0.
    setModificationTimeStamp(getFileTimeStamp());
    // The checker reloads silently only when the option is on; the differsFromEditorLocation
    // argument is ignored, so the same choice applies whichever URL changed.
    fileChangeChecker = new FileChangeChecker(this) {
      @Override
      protected boolean canReloadSilently(boolean differsFromEditorLocation) {
        // "Always reload" turns this option on.
        return Options.getInstance().getBooleanProperty("auto.synchronize.unmodified.editors");
      }
    };
    // The registry is set before initTimestamps, so the checker is fully set up before its first
    // comparison.
    fileChangeChecker.setEditorRegistry(manager);
    fileChangeChecker.initTimestamps(true);
  }

  /**
   * @return The tab index of the document, -1 if it is closed.
   */
  private int getTabIndex() {
    // The index is looked up on each call rather than stored, so it stays right after other tabs
    // close or move; the lookup compares external URL forms.
    return editorArea.indexOf(getEditorLocation());
  }

  /**
   * Takes in what the page of the tab shows at its centre (its text), so that the focus in the page
   * descends from this editor.
   *
   * @param page The page of the tab.
   */
  void holdContentOf(Component page) {
    // Only a Container laid out with BorderLayout has a centre to take; for a placeholder (a
    // JPanel, whose default layout is FlowLayout) nothing happens.
    Object layout = page instanceof Container ? ((Container) page).getLayout() : null;
    // The parent test makes a second call a no-op: after the first call this editor is the page's
    // centre, so taking the centre again would nest the editor in itself.
    Component content = layout instanceof BorderLayout && getParent() != page
        ? ((BorderLayout) layout).getLayoutComponent(BorderLayout.CENTER) : null;
    if (content != null) {
      // The content of a page held before, since replaced in the tab, is let go.
      removeAll();
      // Adding the content here removes it from the page, and adding this editor at CENTER fills
      // the slot it left. For a page whose centre is a text area, the area ends up inside this
      // editor, which sits at the page's centre.
      add(content);
      ((Container) page).add(this, BorderLayout.CENTER);
    }
  }

  /**
   * @return The current page of the XML editor shown in the tab, <code>null</code> if none.
   */
  @Override
  public ro.dalvetec.exml.editor.EditorPage2 getCurrentPage() {
    int index = getTabIndex();
    // Only XML editor pages expose pages; a placeholder, another kind of page or a closed tab
    // gives null.
    return index != -1 && editorArea.getComponentAt(index) instanceof ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor
        ? ((ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) editorArea.getComponentAt(index)).getCurrentPage() : null;
  }

  /**
   * @return <code>true</code> if the document is loaded in its tab (not a placeholder).
   */
  public boolean isTabLoaded() {
    int index = getTabIndex();
    // A closed tab (-1) and a placeholder both count as not loaded.
    return index != -1 && !editorArea.isUnloaded(index);
  }

  /**
   * Checks whether the file changed on disk since it was loaded or saved, asking the user what to do.
   */
  @Override
  public int checkForChange() {
    // The checker compares the file against the time stamp recorded by this editor; its result is
    // returned unchanged.
    return fileChangeChecker.checkForChange(true);
  }

  @Override
  public boolean isModified() {
    // The editor's own flag comes first, then the tab's editor; a placeholder is not an IEditor,
    // so an unloaded tab is modified only through the own flag.
    if (super.isModified()) {
      return true;
    }
    int index = getTabIndex();
    return index != -1 && editorArea.getComponentAt(index) instanceof IEditor
        && ((IEditor) editorArea.getComponentAt(index)).isModified();
  }

  @Override
  public void save() {
    // The document is held by the editor shown in the tab; it writes it.
    int index = getTabIndex();
    if (index != -1 && editorArea.getComponentAt(index) instanceof IEditor) {
      ((IEditor) editorArea.getComponentAt(index)).save();
    }
    // The base save runs after the tab's editor has written the document.
    super.save();
  }

  @Override
  public ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage getCurrentPageAccess() {
    // The editor shown in the tab holds the pages.
    int index = getTabIndex();
    // A new adapter is built on each call around the tab's editor, which is passed in both editor
    // positions; placeholders and pages that are not EditorBase give null.
    return index != -1 && editorArea.getComponentAt(index) instanceof ro.dalvetec.exml.editor.EditorBase
        ? new ro.dalvetec.exml.workspace.impl.editor.WSEditorAdapter(
            (ro.dalvetec.exml.editor.EditorBase) editorArea.getComponentAt(index),
            (ro.dalvetec.exml.editor.EditorBase) editorArea.getComponentAt(index), null).getCurrentPageAccess()
        : null;
  }

  @Override
  public int getModifiedStatus() {
    // Built on isModified, so a change in the tab's editor reports 1 even when this editor's own
    // flag is clear.
    return isModified() ? 1 : 0;
  }

  /**
   * @return The modification time of the file, 0 if it is no file.
   */
  private long getFileTimeStamp() {
    File file = URLUtil.getCanonicalFileFromFileUrl(getEditorLocation());
    // A missing or deleted file and a URL that is not a file both give 0.
    return file != null && file.exists() ? file.lastModified() : 0;
  }

  @Override
  public URL[] getAdditionalURLsToCheckForChange() {
    return null;
  }

  @Override
  public void setModifiedSincePageChanged(boolean modified) {
    // The tabs have a single page.
  }

  @Override
  public RefreshSupport getRefreshSupport() {
    return null;
  }

  @Override
  public void reconfigureReadOnly() {
    // The tabs have no read-only state of their own.
  }

  @Override
  public void saveCurrentPosition() {
    // A reload opens the document at its start.
  }

  @Override
  public void restoreLastSavedPosition() {
    // A reload opens the document at its start.
  }

  @Override
  public void reload(URL url, boolean keepPosition) throws IOException {
    int index = getTabIndex();
    if (index != -1) {
      // The url and keepPosition arguments are not used: the tab is rebuilt from its own location,
      // and a closed tab is left alone.
      editorArea.reload(index);
      // The status is cleared only after the rebuild, so if the rebuild throws, the modified state
      // is kept.
      setModifiedStatus(0);
    }
  }

  @Override
  public void updateChangeTime() {
    // Records the file's current time so the next comparison by the checker starts from it.
    setModificationTimeStamp(getFileTimeStamp());
  }

  @Override
  protected List<EditorPage2> createEditorPages() {
    return Collections.emptyList();
  }

  @Override
  protected TextPage createTextPage() {
    return null;
  }

  @Override
  public String getFileExtension() {
    // The location is set in the constructor, so the path can be read without a null test.
    return URLUtil.getExtension(getEditorLocation().getPath());
  }

  @Override
  public String getHelpPageID() {
    return null;
  }
}
