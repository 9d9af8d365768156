/*
 * Serves the resources of the open project by reading, on every call, the project file that
 * ProjectEditingStateManager names. getProjectFiles collects the folder and file entries as files.
 * The iterating methods walk those entries lazily through FileUrlIterator, combining a per-call
 * filter with the project filter, which keeps everything. Nothing is cached, so answers change as
 * soon as another project is opened, and each call parses the file again. The selection, editing,
 * task, editor and listener members return null, empty values, false or -1.
 */
package ro.dalvetec.exml.project;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.google.common.collect.Iterators;

import ro.dalvetec.azcheck.ui.resolver.ArchiveUrlResolver;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.controllers.ProjectEntityResolver;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.pagetext.formatandindent.FormattingOptions;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.editor.template.TemplateEntry;
import ro.dalvetec.exml.project.filter.ResourceFilter;
import ro.dalvetec.exml.project.resourcecache.resolver.CacheResourceResolver;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectPopupMenuCustomizer;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectRendererCustomizer;
import ro.dalvetec.find.scan.FileUrlIterator;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.ui.application.action.ExternalResourcesListener;

/**
 * The controller of the current project: the folders and files its project file lists
 * (<code>&lt;project&gt;&lt;projectTree&gt;&lt;folder path="."/&gt;</code>), with their resources. It
 * reads the project file each time it is asked, so it follows the project that is open. The members
 * that edit the tree, select in it or manage editors do nothing: the Project view only shows it.
 */
public class ProjectTreeController implements ProjectController2 {

  /**
   * The project file has no filters: every file and folder is in the project.
   */
  private final ProjectFilter projectFilter = file -> true;

  @Override
  public URL getLocation() {
    // The single source of the current project: every other member goes through this, so null here
    // means no project for all of them.
    return ProjectEditingStateManager.getInstance().getProjectURL();
  }

  @Override
  public URL getProjectURL() {
    return getLocation();
  }

  /**
   * @return The folders and files of the project file's tree, resolved against its location; none
   * when no project is open or its file cannot be read.
   */
  @Override
  public File[] getProjectFiles() {
    List<File> files = new ArrayList<>();
    URL projectURL = getLocation();
    // No open project gives an empty array, not null.
    if (projectURL != null) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities and the external DTD are not read, so entity
        // references to outside files and DTD declarations add nothing to the parsed tree.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The "*" search returns every element at any depth in document order, so folder and file
        // elements count wherever they sit, not only under projectTree.
        NodeList entries = factory.newDocumentBuilder()
            .parse(projectURL.toExternalForm()).getElementsByTagName("*");
        for (int i = 0; i < entries.getLength(); i++) {
          Element entry = (Element) entries.item(i);
          // Folders and files name their location in a path relative to the project file.
          if (("folder".equals(entry.getTagName()) || "file".equals(entry.getTagName()))
              && entry.hasAttribute("path")) {
            // The path is resolved against the project file URL before the conversion to a file,
            // e.g. with file:/work/p/a.xpr, "." gives file:/work/p/ and "docs/x.dita" gives
            // file:/work/p/docs/x.dita; a null result is left out.
            File file = URLUtil.getCanonicalFileFromFileUrl(new URL(projectURL, entry.getAttribute("path")));
            if (file != null) {
              files.add(file);
            }
          }
        }
      } catch (IOException | SAXException | ParserConfigurationException e) {
        // An unreadable project file shows no resources.
      }
    }
    // An exception ends the scan but keeps what was found so far; a malformed path is an
    // IOException too, so entries after it are dropped while earlier ones stay.
    return files.toArray(new File[0]);
  }

  /**
   * Iterates the files under the given roots.
   *
   * @param roots Folders and files.
   * @param filter Chooses the files.
   * @param recursive <code>false</code> to keep only the roots' own files.
   * @param tracker Stops the iteration, may be <code>null</code>.
   *
   * @return The file URLs, <code>null</code> when no project is open.
   */
  private Iterator<URL> iterate(List<File> roots, FileFilter filter, boolean recursive,
      ProgressTrackerInterface tracker) {
    // No project gives null rather than an empty iterator, so callers of every iterating method
    // must test for null.
    if (getLocation() == null) {
      return null;
    }
    // Lazy: each root gets its own FileUrlIterator only when the previous one is used up. Without
    // recursion, the filter handed over accepts a file only if it is the root or directly inside
    // it. For root /work/p, /work/p/a.xml passes and /work/p/d/b.xml does not. Every file must
    // also pass the project filter and the caller's filter.
    return Iterators.concat(Iterators.transform(roots.iterator(), root -> new FileUrlIterator(root,
        file -> (recursive || file.equals(root) || root.equals(file.getParentFile()))
            && projectFilter.accept(file) && filter.accept(file), tracker)));
  }

  /**
   * @param filterProvider A filter provider, <code>null</code> for none.
   *
   * @return Its file filter, or one that keeps every file.
   */
  private static FileFilter toFilter(ProjectFilterProvider filterProvider) {
    // Providers that are FileFilters, such as ProjectFileFilter.DEFAULT, are used as they are;
    // null or any other provider filters nothing.
    return filterProvider instanceof FileFilter ? (FileFilter) filterProvider : file -> true;
  }

  @Override
  public Iterator<URL> listResources(boolean recursive, ProgressTrackerInterface progressTracker) {
    // Parses the project file once to get the roots; a project with no entries yields an empty
    // iterator, and no project yields null.
    return iterate(List.of(getProjectFiles()), toFilter(null), recursive, progressTracker);
  }

  @Override
  public Iterator<URL> getFileIterator(boolean recursive, ProgressTrackerInterface progressTracker) {
    // Same result as listResources; recursive decides whether subfolder contents are walked.
    return listResources(recursive, progressTracker);
  }

  @Override
  public Iterator<URL> getResources(ProgressTrackerInterface progressTracker) {
    // Always recursive and unfiltered.
    return listResources(true, progressTracker);
  }

  @Override
  public Iterator<URL> getFilteredResources(ProjectFilterProvider filterProvider,
      ProgressTrackerInterface progressTracker) {
    // Always recursive; only the provider's filter varies.
    return iterate(List.of(getProjectFiles()), toFilter(filterProvider), true, progressTracker);
  }

  /**
   * The root of the project is its only node, so its descendants are all the project's resources.
   */
  @Override
  public Iterator<URL> getDescendantResources(boolean includePage, ProgressTrackerInterface progressTracker) {
    // includePage is not used.
    return listResources(true, progressTracker);
  }

  @Override
  public Iterator<URL> getFolderResources(File folder, ProjectFilterProvider filterProvider,
      boolean relative, ProgressTrackerInterface progressTracker) {
    // Walks the given folder alone, whether or not it lies in the project, but still gives null
    // when no project is open; relative is not used.
    return iterate(Collections.singletonList(folder), toFilter(filterProvider), true, progressTracker);
  }

  @Override
  public List<URL> getRootFolderURLs(ProjectFilterProvider filterProvider) {
    List<URL> urls = new ArrayList<>();
    FileFilter filter = toFilter(filterProvider);
    for (File file : getProjectFiles()) {
      // isDirectory is false for missing paths and plain files, so only existing folder entries
      // become root URLs, and the provider's filter can drop them too.
      if (file.isDirectory() && filter.accept(file)) {
        try {
          urls.add(URLUtil.correct(file));
        } catch (MalformedURLException e) {
          // Not a valid location: left out.
        }
      }
    }
    return urls;
  }

  @Override
  public ProjectFilter getProjectFilter() {
    // The same instance on every call; it accepts every file.
    return projectFilter;
  }

  @Override
  public boolean hasProject() {
    // True as soon as a project URL is set, even if its file cannot be read and getProjectFiles is
    // empty.
    return getLocation() != null;
  }

  @Override
  public boolean isInProject(File file) {
    for (File root : getProjectFiles()) {
      // Path.startsWith compares whole name elements, so /work/p2/x is not inside root /work/p.
      // The file is only normalized (. and .. removed), so it must be written in the same form as
      // the roots, e.g. with the same letter case, to match.
      if (file.toPath().normalize().startsWith(root.toPath())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public URL getBaseFolderUrl() {
    URL location = getLocation();
    try {
      // The folder of the project file: file:/work/p/a.xpr gives file:/work/p/; no project, or a
      // URL that cannot be built, gives null.
      return location != null ? new URL(location, ".") : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  @Override
  public Iterator<URL> getProjectResources(Element documentNode, ProjectFilterProvider filterProvider,
      boolean relative, boolean showErrors, ProgressTrackerInterface progressTracker) {
    // documentNode, relative and showErrors are not used; the result is all project resources
    // through the provider's filter.
    return getFilteredResources(filterProvider, progressTracker);
  }

  @Override
  public Iterator<URL> getSelectedFolderResources(boolean includePage, ProgressTrackerInterface progressTracker) {
    // Gives null, as the iterating methods do when no project is open, since nothing is ever
    // selected.
    return null;
  }

  @Override
  public void syncWithPreview(URL url) {
    // The project has no preview.
  }

  @Override
  public List getFilterListeners() {
    // An immutable empty list: adding to it throws.
    return Collections.emptyList();
  }

  @Override
  public void fireProjectChanged() {
    // No listeners.
  }

  @Override
  public void handleDrop(int action, int index) {
    // The tree takes no drops.
  }

  @Override
  public boolean isProcessedInOwner(Node ownerNode, Node ownedNode, boolean isReferredInOwner) {
    return false;
  }

  @Override
  public List<Node> addFiles(List<File> files, TreePath targetPath) {
    // No nodes are created; the immutable empty list tells the caller nothing was added.
    return Collections.emptyList();
  }

  @Override
  public Object getTreeRoot() {
    // No tree model backs this controller, so the root is null.
    return null;
  }

  @Override
  public Object[] getSelection() {
    // A new empty array on each call, matching getSelectionCount of 0.
    return new Object[0];
  }

  @Override
  public void addFolder(TreePath[] location) {
    // The tree is not edited.
  }

  @Override
  public int getSelectionCount() {
    return 0;
  }

  @Override
  public List<Node> addUrls(URL[] urls, TreePath targetPath) {
    return Collections.emptyList();
  }

  @Override
  public void selectNode(Node currentNode) {
    // Nothing is selected.
  }

  @Override
  public void reloadResources(boolean firstFlag, boolean secondFlag, ResourceFilter filter) {
    // The resources are read each time they are asked for.
  }

  @Override
  public void refreshTree() {
    // The resources are read each time they are asked for.
  }

  @Override
  public void cancelRemapping() {
    // No remapping runs.
  }

  @Override
  public ProjectController getProjectController() {
    // There is no outer ProjectController, so callers get null.
    return null;
  }

  @Override
  public void setStatusMonitoringEnabled(boolean enableStatusMonitoring) {
    // No status is monitored.
  }

  @Override
  public void selectPath(TreePath tp) {
    // Nothing is selected.
  }

  @Override
  public boolean rename(TreePath tp, String newName) {
    // Renaming always fails, so the caller sees false and nothing changes.
    return false;
  }

  @Override
  public void removeNode(Node current) {
    // The tree is not edited.
  }

  @Override
  public void deleteSelectedResources() {
    // Nothing is selected.
  }

  @Override
  public URL[] getSelectedUrls() {
    return new URL[0];
  }

  @Override
  public File[] getSelectedDirectories() {
    return new File[0];
  }

  @Override
  public void synchronizeView() {
    // The resources are read each time they are asked for.
  }

  @Override
  public File[] getCachedDirectories() {
    return new File[0];
  }

  @Override
  public boolean removeDirectory(String dirPath) {
    // Always false: no folder is removed.
    return false;
  }

  @Override
  public void renameFolderEntries(Element selectedNode, String oldName, String newName, String newPath,
      boolean isFolderOpen) {
    // The tree is not edited.
  }

  @Override
  public void selectRoot() {
    // Nothing is selected.
  }

  @Override
  public void removeAddedFolders() {
    // The tree is not edited.
  }

  @Override
  public void setEntityResolver(ProjectEntityResolver entityResolver) {
    // The project resolves no entities.
  }

  @Override
  public void saveAddedFolders(Element rootElement) {
    // The tree is not edited.
  }

  @Override
  public ProjectStatusListener getStatusListener() {
    // None of these helpers exist here; this getter and the listener, resolver and formatting
    // getters below return null, so callers must check before using them.
    return null;
  }

  @Override
  public ExternalResourcesListener getExternalResourcesListener() {
    return null;
  }

  @Override
  public void setBaseFolder(URL url) {
    // The base folder is the project file's folder.
  }

  @Override
  public ProjectEntityResolver getEntityResolver() {
    return null;
  }

  @Override
  public ArchiveUrlResolver getArchiveUrlResolver() {
    return null;
  }

  @Override
  public FormattingOptions getFormattingOptions() {
    return null;
  }

  @Override
  public void setFormattingOptions(FormattingOptions options) {
    // The project keeps no formatting options.
  }

  @Override
  public void addToTemplate(TreePath sourceLocation, TemplateEntry projectTemplate) {
    // The project makes no templates.
  }

  @Override
  public void setArchiveUrlResolver(ArchiveUrlResolver resolver) {
    // The project resolves no archives.
  }

  @Override
  public void openTaskResult() {
    // The project has no tasks.
  }

  @Override
  public void removeSelectedTask() {
    // The project has no tasks.
  }

  @Override
  public void setRootVisible(boolean visible) {
    // The root is always shown.
  }

  @Override
  public void deleteAllTasks() {
    // The project has no tasks.
  }

  @Override
  public void replaceEditors(Set<EditorBase> editors, File sourceID, File targetID) {
    // The project holds no editors.
  }

  @Override
  public Set<EditorBase> getRelatedEditors(File id) {
    return Collections.emptySet();
  }

  @Override
  public void closeEditors(Set<EditorBase> editors, boolean save) {
    // The project holds no editors.
  }

  @Override
  public int findNextFilterRow(TreePath[] rows, boolean previousOnly) {
    // -1 means no matching row, whatever rows are given.
    return -1;
  }

  @Override
  public void refreshRows(TreePath[] rows) {
    // The resources are read each time they are asked for.
  }

  @Override
  public void addDocument(ProjectFile document) {
    // The tree is not edited.
  }

  @Override
  public void setNavigationProperty(File selectedFolder, boolean navigationPropertyValue) {
    // The folders have no navigation property.
  }

  @Override
  public void closeFilteredEditors(Iterator<URL> urls, ResourceFilter projectFilter, boolean closeNonFilterFiles,
      boolean askIfClose) {
    // The project holds no editors.
  }

  @Override
  public List<URL> getContainerArchives() {
    return Collections.emptyList();
  }

  @Override
  public Element saveFragments(Element rootElement) {
    // Returns the element unchanged, so saving adds no fragments to it.
    return rootElement;
  }

  @Override
  public void addResources(List<TreePath> resources, TreePath[] ignoredItems) {
    // The tree is not edited.
  }

  @Override
  public boolean removeFromCollection(Set<EditorBase> editedDocs) {
    return false;
  }

  @Override
  public void addPopupMenuCustomizer(ProjectPopupMenuCustomizer projectPopupMenuCustomizer) {
    // The view has no popup menu.
  }

  @Override
  public void removePopupMenuCustomizer(ProjectPopupMenuCustomizer projectPopupMenuCustomizer) {
    // The view has no popup menu.
  }

  @Override
  public void addMainFiles(File[] files) {
    // The project keeps no main files.
  }

  @Override
  public void removeMainFiles(File[] files) {
    // The project keeps no main files.
  }

  @Override
  public void addRendererCustomizer(ProjectRendererCustomizer projectRendererCustomizer) {
    // The view keeps its renderer.
  }

  @Override
  public void removeRendererCustomizer(ProjectRendererCustomizer projectRendererCustomizer) {
    // The view keeps its renderer.
  }

  @Override
  public void addProjectChangeListener(ProjectChangeListener listener) {
    // The project is not changed from the view.
  }

  @Override
  public void removeProjectChangeListener(ProjectChangeListener listener) {
    // The project is not changed from the view.
  }

  @Override
  public URL getSelectedUrl() {
    // No selection, so null.
    return null;
  }

  @Override
  public CacheResourceResolver getCacheResourceResolver() {
    // No cache exists, so the resolver is null; loadCacheResources below also does nothing.
    return null;
  }

  @Override
  public void loadCacheResources(List<URL> extensions) {
    // The project caches no resources.
  }
}
