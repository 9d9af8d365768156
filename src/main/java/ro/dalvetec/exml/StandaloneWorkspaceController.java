/*
 * Serves the project services of the standalone editor from three places. Open documents come from
 * the main area's editor manager, open maps and the files they reach come from the DITA Maps
 * Manager panel, and the current project comes from the Project view. The current project URL
 * lives in the shared ProjectEditingStateManager: opening a project stores it there and then
 * refreshes the Project view. Creating a project writes a minimal project file first and then
 * opens it. There is no separate manager for independent editors, so that accessor returns null.
 */
package ro.dalvetec.exml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.project.InternalProjectManager;
import ro.dalvetec.exml.project.ProjectContext;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.project.ProjectView;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The controller of the standalone workspace: the editor area of the main frame and the current
 * project. It creates and opens the project files.
 */
public class StandaloneWorkspaceController implements ProjectController, ProjectContext {

  /**
   * The editor manager of the main editing area.
   */
  private final EditorAreaManager editorManager;

  /**
   * The Project view, showing the current project.
   */
  private final ProjectView projectView = new ProjectView();

  /**
   * The DITA Maps Manager.
   */
  private final MapManagerPanel mapsManager = new MapManagerPanel();

  /**
   * The project manager: the project is the one of the Project view, which has no selection.
   */
  private final InternalProjectManager projectManager = new InternalProjectManager() {
    @Override
    public ProjectController2 getProject() {
      // The project is fetched from the Project view on every call, so it follows whatever project
      // the view has loaded.
      return projectView.getProjectController();
    }

    @Override
    public File[] getSelectedFiles() {
      // No files are ever reported as selected; the result is an empty array, not null.
      return new File[0];
    }
  };

  /**
   * @param editorManager The editor manager of the main editing area.
   */
  public StandaloneWorkspaceController(EditorAreaManager editorManager) {
    // The supplier is a method reference, so each lookup reads the project URL current at that
    // moment rather than one captured here.
    this.editorManager = editorManager;
    // The project editor variables resolve against the current project.
    EditorVariables.setProjectURLSupplier(ProjectEditingStateManager.getInstance()::getProjectURL);
  }

  @Override
  public EditorManager getEditorManager() {
    return editorManager;
  }

  @Override
  public EditorManager getMainEditorManager() {
    return editorManager;
  }

  @Override
  public EditorManager getIndependentEditorManager() {
    return null;
  }

  @Override
  public EditorInstance getEditor(String url) {
    return editorManager.getEditor(url);
  }

  @Override
  public URL[] getAllOpenedURLs() {
    // Documents of the main area come first, then maps open in the Maps Manager; the set holds a
    // URL open in both only once.
    return getEditorUrls(true, true).toArray(new URL[0]);
  }

  /**
   * @return The map open in the DITA Maps Manager (if asked) and the files it refers to, through
   *         the maps it refers to; only the topics if asked.
   */
  @Override
  public List<URL> getDitaMapHierarchyURLs(boolean includeOpenedMaps, boolean onlyTopics) {
    // Starts from the manager's URL set and removes open map URLs from it. With onlyTopics the
    // removal uses getOpenUrls(true); otherwise, and only when open maps are excluded, it uses
    // getOpenUrls(false). When both flags call for removal, onlyTopics wins.
    List<URL> urls = new ArrayList<>(mapsManager.getUrlSet(true));
    if (onlyTopics) {
      urls.removeAll(mapsManager.getOpenUrls(true));
    } else if (!includeOpenedMaps) {
      urls.removeAll(mapsManager.getOpenUrls(false));
    }
    return urls;
  }

  @Override
  public Set<URL> getEditorUrls(boolean mainArea, boolean mapsArea) {
    // The linked set keeps the order in which URLs were added and holds each URL once.
    Set<URL> urls = new LinkedHashSet<>();
    if (mainArea) {
      for (EditorInstance editor : editorManager.getAllEditors()) {
        urls.add(editor.getEditorLocation());
      }
    }
    if (mapsArea) {
      urls.addAll(mapsManager.getOpenUrls(false));
    }
    return urls;
  }

  /**
   * @return The DITA Maps Manager.
   */
  @Override
  public MapManagerPanel getMapEditorView() {
    return mapsManager;
  }

  @Override
  public InternalProjectManager getProjectManager() {
    return projectManager;
  }

  @Override
  public ProjectView getProjectPanel() {
    return projectView;
  }

  @Override
  public void setRefreshEnabled(boolean refreshEnabled) {
    // The Project view is refreshed only when a project opens.
  }

  /**
   * Creates a project file, holding the project folder if asked, and makes it the current project.
   */
  @Override
  public void newProject(URL projectURL, boolean save, boolean addProjectFolder) {
    // Without save the URL is only opened, so the project file must already exist.
    if (save) {
      File projectFile = URLUtil.getCanonicalFileFromFileUrl(projectURL);
      StringBuilder content = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project>\n");
      // The file name is escaped because it lands inside a double-quoted attribute, where a quote
      // or an ampersand would otherwise break the XML.
      content.append("    <projectTree name=\"").append(BasicXmlUtil.escapeAttributeValue(projectFile.getName())).append("\">\n");
      if (addProjectFolder) {
        content.append("        <folder path=\".\"/>\n");
      }
      content.append("    </projectTree>\n</project>\n");
      try {
        // Parent folders are created first so that a project can be written into a new folder; the
        // result of mkdirs is not checked, and a failure shows up as the IOException of the write.
        projectFile.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(projectFile.toPath())) {
          // Written as UTF-8 to match the encoding named in the XML declaration.
          out.write(content.toString().getBytes(StandardCharsets.UTF_8));
        }
      } catch (IOException e) {
        Application.getInstance().showErrorMessage(e);
        // After a failed write the project is not opened, so the current project stays as it was.
        return;
      }
    }
    open(projectURL);
  }

  @Override
  public void open(URL projectURL) {
    // The URL is stored before the refresh, because the project state read during the refresh
    // comes from this shared manager.
    ProjectEditingStateManager.getInstance().setProjectURL(projectURL);
    projectView.refresh();
  }

  @Override
  public void refreshView() {
    projectView.refresh();
  }

  @Override
  public File getProjectDirectory() {
    URL projectURL = ProjectEditingStateManager.getInstance().getProjectURL();
    // With no project open the URL is null, and so is the returned directory.
    File projectFile = projectURL != null ? URLUtil.getCanonicalFileFromFileUrl(projectURL) : null;
    return projectFile != null ? projectFile.getParentFile() : null;
  }
}
