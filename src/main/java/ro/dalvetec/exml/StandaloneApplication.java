package ro.dalvetec.exml;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.project.ProjectController;

/**
 * The running standalone editor: its dialogs are shown over its main frame, documents open in
 * its editor area and views show in its layout.
 */
public class StandaloneApplication extends Application implements SAIDEAccess {
  /**
   * The main frame.
   */
  private final EditorMainFrame mainFrame;

  /**
   * The controller of the project, <code>null</code> if no project view is installed.
   */
  private ProjectController workspaceController;

  /**
   * @param mainFrame The main frame.
   */
  public StandaloneApplication(EditorMainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public Frame getParentFrame() {
    return mainFrame;
  }

  /**
   * @return The controller of the project, <code>null</code> if no project view is installed.
   */
  public ProjectController getWorkspaceController() {
    return workspaceController;
  }

  /**
   * @param workspaceController The controller of the project.
   */
  public void setWorkspaceController(ProjectController workspaceController) {
    this.workspaceController = workspaceController;
  }

  @Override
  public boolean openInEditor(URL url) {
    try {
      mainFrame.getEditorArea().open(url);
      return true;
    } catch (IOException e) {
      showErrorMessage(e);
      return false;
    }
  }

  @Override
  public void showDockableView(String viewKey, boolean requestFocus) {
    mainFrame.getLayoutManager().getDockingContainer().showFrame(viewKey, requestFocus);
  }

  @Override
  public boolean isDockableViewShown(String viewID) {
    com.jidesoft.docking.DockableFrame frame = mainFrame.getLayoutManager().getDockingContainer().getFrame(viewID);
    return frame != null && !frame.isHidden();
  }

  @Override
  public void hideDockableView(String viewID) {
    mainFrame.getLayoutManager().getDockingContainer().hideFrame(viewID);
  }

  @Override
  public Object newEditor(String extension, String contentType, String content, String initialPage) {
    try {
      return mainFrame.getEditorArea().openNew(extension, contentType, content);
    } catch (IOException e) {
      showErrorMessage(e);
      return null;
    }
  }

  @Override
  public URL getProjectURL() {
    return ProjectEditingStateManager.getInstance().getProjectURL();
  }
}
