/*
 * Declares the operations of the controller for standalone projects, on top of the editor, project
 * tree, project context and preview host roles it inherits. The methods list project resources as
 * URL iterators, either from a project DOM element, a folder, the current selection or the whole
 * project, and several of them take an optional filter provider and a progress tracker. Other
 * methods change the tree through TreePath and DOM Node arguments. Main files, popup and renderer
 * customizers, and project change listeners are managed through add and remove pairs. The
 * remaining methods get and set the resolvers, formatting options and base folder that the project
 * shares.
 */
package ro.dalvetec.exml.project;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.azcheck.ui.resolver.ArchiveUrlResolver;
import ro.dalvetec.exml.controllers.ProjectEntityResolver;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorsProvider;
import ro.dalvetec.exml.editor.PreviewEditorHost;
import ro.dalvetec.exml.editor.pagetext.formatandindent.FormattingOptions;
import ro.dalvetec.exml.editor.template.TemplateEntry;
import ro.dalvetec.exml.project.filter.ResourceFilter;
import ro.dalvetec.exml.project.resourcecache.resolver.CacheResourceResolver;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectPopupMenuCustomizer;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectRendererCustomizer;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.ui.application.action.ExternalResourcesListener;

/**
 * The interface of the controller that is used for managing the standalone projects.
 */
public interface ProjectController2 extends EditorsProvider, ProjectTreeProvider, ProjectContextProvider, PreviewEditorHost {
  /**
   * Walks the resources under a project DOM element and hands them back as an iterator of URLs for
   * the caller to consume one by one; the relative and showErrors flags are passed in by the
   * caller.
   */
  Iterator<URL> getProjectResources(Element documentNode, ProjectFilterProvider filterProvider,
                       boolean relative, boolean showErrors, ProgressTrackerInterface progressTracker);

  /**
   * Same kind of walk as for a project element, but it starts from a folder on disk and takes no
   * showErrors flag.
   */
  Iterator<URL> getFolderResources(File folder, ProjectFilterProvider filterProvider,
                       boolean relative, ProgressTrackerInterface progressTracker);

  /**
   * The root folders of the project, filtered by filterProvider, or all of them for null.
   */
  List<URL> getRootFolderURLs(ProjectFilterProvider filterProvider);

  List getFilterListeners();

  void fireProjectChanged();

  void handleDrop(int action, int index);

  ProjectFilter getProjectFilter();

  boolean isProcessedInOwner(Node ownerNode, Node ownedNode, boolean isReferredInOwner);

  /**
   * Both addFiles and addUrls take the tree path to insert under and return the DOM nodes for the
   * added entries.
   */
  List<Node> addFiles(List<File> files, TreePath targetPath);

  Object getTreeRoot();

  Object[] getSelection();

  void addFolder(TreePath[] location);

  int getSelectionCount();

  List<Node> addUrls(URL[] urls, TreePath targetPath);

  void selectNode(Node currentNode);

  void reloadResources(boolean firstFlag, boolean secondFlag, ResourceFilter filter);

  void refreshTree();

  void cancelRemapping();

  Iterator<URL> getResources(ProgressTrackerInterface progressTracker);

  /**
   * Filtered form of getResources: the filter provider narrows the URLs that are returned.
   */
  Iterator<URL> getFilteredResources(ProjectFilterProvider filterProvider, ProgressTrackerInterface progressTracker);

  ProjectController getProjectController();

  void setStatusMonitoringEnabled(boolean enableStatusMonitoring);

  void selectPath(TreePath tp);

  boolean rename(TreePath tp, String newName);

  void removeNode(Node current);

  void deleteSelectedResources();

  URL[] getSelectedUrls();

  File[] getSelectedDirectories();

  void synchronizeView();

  File[] getCachedDirectories();

  boolean removeDirectory(String dirPath);

  /**
   * Both selection-based walks take an includePage flag in addition to the progress tracker.
   */
  Iterator<URL> getDescendantResources(boolean includePage, ProgressTrackerInterface progressTracker);

  Iterator<URL> getSelectedFolderResources(boolean includePage, ProgressTrackerInterface progressTracker);

  void renameFolderEntries(Element selectedNode, String oldName, String newName, 
      String newPath, boolean isFolderOpen);

  void selectRoot();

  void removeAddedFolders();

  void setEntityResolver(ProjectEntityResolver entityResolver);

  void saveAddedFolders(Element rootElement);

  ProjectStatusListener getStatusListener();

  ExternalResourcesListener getExternalResourcesListener();

  void setBaseFolder(URL url);

  ProjectEntityResolver getEntityResolver();

  ArchiveUrlResolver getArchiveUrlResolver();

  FormattingOptions getFormattingOptions();

  void setFormattingOptions(FormattingOptions options);

  URL getBaseFolderUrl();

  void addToTemplate(TreePath sourceLocation, TemplateEntry projectTemplate);

  boolean isInProject(File file);

  void setArchiveUrlResolver(ArchiveUrlResolver resolver);

  void openTaskResult();

  void removeSelectedTask();

  void setRootVisible(boolean visible);

  void deleteAllTasks();

  /**
   * Editor sets are looked up by File; replaceEditors moves editors from a source File to a target
   * File.
   */
  void replaceEditors(Set<EditorBase> editors, File sourceID, File targetID);

  Set<EditorBase> getRelatedEditors(File id);

  void closeEditors(Set<EditorBase> editors, boolean save);

  boolean hasProject();

  int findNextFilterRow(TreePath[] rows, boolean previousOnly);

  void refreshRows(TreePath[] rows);

  void addDocument(ProjectFile document);

  void setNavigationProperty(File selectedFolder, boolean navigationPropertyValue);

  void closeFilteredEditors(Iterator<URL> urls, ResourceFilter projectFilter, boolean closeNonFilterFiles, boolean askIfClose); 

  List<URL> getContainerArchives();

  Element saveFragments(Element rootElement);

  void addResources(List<TreePath> resources, TreePath[] ignoredItems);

  boolean removeFromCollection(Set<EditorBase> editedDocs);

  /**
   * Customizers and listeners come in add and remove pairs, and a removal is meant to be given the
   * same object that was added.
   */
  void addPopupMenuCustomizer(ProjectPopupMenuCustomizer projectPopupMenuCustomizer);

  void removePopupMenuCustomizer(ProjectPopupMenuCustomizer projectPopupMenuCustomizer);

  /**
   * Main files are added and removed as arrays of File, so several can be marked or unmarked in
   * one call.
   */
  void addMainFiles(File[] files);

  void removeMainFiles(File[] files);

  void addRendererCustomizer(ProjectRendererCustomizer projectRendererCustomizer);

  void removeRendererCustomizer(ProjectRendererCustomizer projectRendererCustomizer);

  void addProjectChangeListener(ProjectChangeListener listener);

  void removeProjectChangeListener(ProjectChangeListener listener);

  URL getSelectedUrl();

  CacheResourceResolver getCacheResourceResolver();

  /**
   * Takes a list of URLs to load into the cache that getCacheResourceResolver exposes.
   */
  void loadCacheResources(List<URL> extensions);
}
