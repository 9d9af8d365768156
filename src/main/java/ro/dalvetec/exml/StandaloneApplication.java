/*
 * Binds the application's general services to the main frame of the standalone editor. Dialogs
 * take the frame as their parent, URLs open in its editor area, and views are shown and hidden
 * through the docking container of its layout manager. Problems are sent to the Results view and
 * also kept per tab title in a concurrent map, so that adding one problem can rebuild the whole
 * tab from what it already showed. The workspace controller is set after construction and stays
 * null until then.
 */
package ro.dalvetec.exml;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.ProblemCategory;

import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.workspace.api.results.ResultsManager.ResultType;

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
   * The problems shown in the tabs of the Results view, by tab title.
   */
  private final Map<String, List<DocumentPositionedInfo>> problemResults = new ConcurrentHashMap<>();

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
      // An IOException from opening is reported to the user here and turned into false, so callers
      // only ever see the boolean.
      mainFrame.getEditorArea().open(url);
      return true;
    } catch (IOException e) {
      showErrorMessage(e);
      return false;
    }
  }

  /**
   * Opens the document, then moves the caret of its page to the line and column given.
   */
  @Override
  public boolean openAndShowLocation(DocumentPositionedInfo dpi, boolean requestFocus) {
    // The base class opens the document; the caret is moved only when that succeeded and the info
    // carries a line above zero, since a line of zero or less gives no position to go to.
    boolean opened = super.openAndShowLocation(dpi, requestFocus);
    if (opened && dpi.getLine() > 0) {
      // Deferred to a later event so the newly opened editor is the selected one before it is
      // looked up; the selected component is taken to be the document just opened.
      invokeLater(() -> {
        java.awt.Component editor = mainFrame.getEditorArea().getSelectedComponent();
        // Only these two editor kinds expose a current page; any other selected component yields
        // null and the location is not shown.
        ro.dalvetec.exml.editor.EditorPage2 page = editor instanceof ro.dalvetec.exml.editor.BaseEditor
            ? ((ro.dalvetec.exml.editor.BaseEditor) editor).getCurrentPage()
            : editor instanceof ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor
                ? ((ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) editor).getCurrentPage() : null;
        if (page != null) {
          page.showLocation(dpi, requestFocus, false);
        }
      });
    }
    return opened;
  }

  @Override
  public void showDockableView(String viewKey, boolean requestFocus) {
    mainFrame.getLayoutManager().getDockingContainer().showFrame(viewKey, requestFocus);
  }

  @Override
  public boolean isDockableViewShown(String viewID) {
    com.jidesoft.docking.DockableFrame frame = mainFrame.getLayoutManager().getDockingContainer().getFrame(viewID);
    // A view never added to the container has no frame, so it counts as not shown instead of
    // failing.
    return frame != null && !frame.isHidden();
  }

  @Override
  public void hideDockableView(String viewID) {
    mainFrame.getLayoutManager().getDockingContainer().hideFrame(viewID);
  }

  @Override
  public Object newEditor(String extension, String contentType, String content, String initialPage) {
    try {
      // On an IOException the error is reported and null is returned instead of an editor.
      return mainFrame.getEditorArea().openNew(extension, contentType, content);
    } catch (IOException e) {
      showErrorMessage(e);
      return null;
    }
  }

  /**
   * Shows the problems in a tab of the Results view; <code>null</code> or empty clears the tab.
   */
  @Override
  public void updateProblemResults(String tabTitle, List<DocumentPositionedInfo> problems,
      ProblemCategory category) {
    // The caller's list is copied, so later changes to it do not alter the stored results; null
    // becomes an empty list.
    List<DocumentPositionedInfo> list = problems != null ? new ArrayList<>(problems) : new ArrayList<>();
    // An empty list only updates a tab that is already known. For example, an empty list for a
    // title never shown creates no tab, while for a shown title it clears the tab and keeps an
    // empty entry in the map.
    if (!list.isEmpty() || problemResults.containsKey(tabTitle)) {
      problemResults.put(tabTitle, list);
      mainFrame.getResultsView().setResults(tabTitle, list, ResultType.PROBLEM);
    }
  }

  /**
   * Adds a problem to a tab of the Results view.
   */
  @Override
  public void addProblemResult(String tabTitle, DocumentPositionedInfo info, ProblemCategory category,
      boolean showView, boolean clearPrevious) {
    // Builds a fresh list: with clearPrevious the tab ends up with just this problem, otherwise
    // with the stored problems followed by it, so two stored problems plus this one give three.
    // Going through updateProblemResults keeps the map and the view in step.
    List<DocumentPositionedInfo> list = new ArrayList<>();
    if (!clearPrevious) {
      list.addAll(problemResults.getOrDefault(tabTitle, List.of()));
    }
    list.add(info);
    updateProblemResults(tabTitle, list, category);
  }

  @Override
  public URL getProjectURL() {
    return ProjectEditingStateManager.getInstance().getProjectURL();
  }
}
