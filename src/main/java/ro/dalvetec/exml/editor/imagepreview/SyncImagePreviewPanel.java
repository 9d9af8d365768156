/*
 * Extends the image preview into a singleton that switches its centre between the inherited image
 * view and a UrlPreviewPanel. The UrlPreviewPanel is used for URLs that the editor file types
 * treat as viewer files or viewer formats. The current URL is kept here apart from the parent's
 * image URL. An editor-manager listener refreshes the viewer when the displayed editor is saved.
 * scheduleRefresh delays reloads on a shared timer and loads only while the frame is visible.
 */
package ro.dalvetec.exml.editor.imagepreview;

import com.jidesoft.docking.DockableFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.docking.AppDockingManager;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.editor.results.UrlPreviewPanel;
import ro.dalvetec.ui.application.CancellableTimerTask;
import ro.dalvetec.ui.application.ComponentInsets;
import ro.dalvetec.ui.application.HelpPageProvider;
import ro.dalvetec.ui.application.TaskTimer;

public class SyncImagePreviewPanel extends ImagePreviewPanel implements HelpPageProvider {
  
  /**
   * The only instance of the panel.
   */
  private static SyncImagePreviewPanel instance = null;

  /**
   * Panel to display when we have a preview instead of an image.
   */
  private UrlPreviewPanel urlPreview = new UrlPreviewPanel(true);
  /**
   * This is set on every loadImage call, including for viewer URLs and null. The parent's URL is
   * set only for images that were read. getImageUrl returns this one.
   */
  private URL currentUrl;
  /**
   * A new scheduleRefresh within this delay cancels the pending task. So three calls made 30 ms
   * apart lead to a single load, about 100 ms after the third.
   */
  private static final int REFRESH_DELAY_MS = 100;

  private CancellableTimerTask refreshTask;

  /**
   * Static, so every instance schedules its refreshes on this one timer.
   */
  private static TaskTimer refreshScheduler = new TaskTimer(
      "Sync selected resource with Image Preview", false);
  

  
   /**
   * Obtain the only instance.
   */
  public static SyncImagePreviewPanel getInstance() {
    // Created lazily on first call. setInstance can later replace it.
    if (instance == null) {
      instance = new SyncImagePreviewPanel();
    }
    return instance;
  }

  /**
   * Sets the shared instance.
   * 
   * @param newInstance The new instance.
   */
  public static void setInstance(SyncImagePreviewPanel newInstance) {
    instance = newInstance;
  }

  /**
   * Constructor.
   */
  public SyncImagePreviewPanel() {
    super();
    EditorManager2 em = Application.getInstance().getEditorManager();
    // The save listener is registered only when the editor manager is an EditorManager. Otherwise
    // saves trigger no refresh.
    if (em instanceof EditorManager) {
      ((EditorManager) em).addEditorManagerListener(new EditorManagerAdapter() {
        @Override
        public void editorSaved(URL editorLocation) {
          // Editor location keys are compared, not raw URLs, so URLs that map to the same key
          // count as the displayed editor. The refresh touches only the URL viewer.
          String savedEditorKey = URLUtil.getEditorLocationKey(editorLocation,
              true);
          if (currentUrl != null) {
            String currentlyDisplayedEditor = URLUtil.getEditorLocationKey(
                currentUrl, true);
            if (editorLocation != null
                && Equaler.verifyEquals(savedEditorKey,
                    currentlyDisplayedEditor)) {
              // Saved the currently displayed editor - refresh.
              refreshViewer();
            }
          }
        }
      });
    }
  }

  /**
   * 
   * @see ro.dalvetec.exml.editor.imagepreview.ImagePreviewPanel#loadImage(java.net.URL)
   */
  @Override
  public BufferedImage loadImage(URL imageUrl) throws IOException {
    // Set before any check, so a null URL clears the tracked URL and returns null without changing
    // the components.
    currentUrl = imageUrl;
    if (imageUrl != null) { 
      // If it is a file and there is a preview use the preview instead of the image.
      if(shouldUseViewer(imageUrl)) {
        DockableFrame frame = AppDockingManager.getDockableFrame(this);
        urlPreview.setUrl(imageUrl);
        // Removes the scroll pane and status panel so that the viewer alone fills the panel. The
        // frame is then shown through the docking manager when the panel sits in one.
        this.removeAll();
        this.add(urlPreview, BorderLayout.CENTER);
        this.revalidate();
        urlPreview.repaint();
        this.repaint();
        if (frame != null) {
          final AppDockingManager manager = (AppDockingManager) frame.getDockingManager();
          manager.showFrame(frame.getKey(), false);
        }
      } else {
        // Rebuilds the image layout, since the viewer branch removed it, and stops the viewer
        // first. The parent's loadImage then reads the image and throws IOException when it cannot
        // be decoded.
        this.removeAll();
        urlPreview.stop();
        this.add(scrollPane, BorderLayout.CENTER);
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());
        final GridBagConstraints labelConstraint = new GridBagConstraints();
        labelConstraint.weightx = 1;
        labelConstraint.insets = ComponentInsets.getDefaultInsets();
        labelConstraint.anchor = GridBagConstraints.CENTER;
        statusPanel.add(statusLabel, labelConstraint);
        this.add(statusPanel, BorderLayout.SOUTH);
        return super.loadImage(imageUrl);
      }
    }
    // Reached for null URLs and viewer URLs, where no BufferedImage exists.
    return null;
  }

  @Override
  public URL getImageUrl() {
    return currentUrl;
  }

  @Override
  public void showPopupMenu() {
    // Both branches add the centre child first, so the first component tells which view is
    // showing.
    if (this.getComponent(0) == urlPreview) {
      urlPreview.showPopupMenu(5, 20);
    } else {
      super.showPopupMenu();
    }
  }
  
  @Override
  public String getHelpPageID() {
    return "image-preview";
  }
  
  /** 
   * Used to reset the preview component
   */
  public void resetPreview() {
    // Clears the tracked URL first. clearImage then nulls the canvas image and the parent's URL.
    currentUrl = null;
    clearImage();
  }
  
  /**
   * Refresh the preview.
   */
  public void refreshViewer() {
    urlPreview.refresh();
  }
  
  /**
   * Used to check if the preview is visible 
   * @return true if the preview is visible
   */
  public boolean isPreviewVisible() {
    DockableFrame frame = AppDockingManager.getDockableFrame(this);
    // A panel outside any docking frame counts as not visible.
    boolean isHidden = frame != null && frame.isHidden();
    boolean isVisible = frame != null && frame.isVisible();
    return !isHidden && isVisible && isDisplayable();
  }
  
  public boolean shouldUseViewer(URL imageUrl) {
    // The dita-format parameter can only switch the viewer on, never off.
    boolean display = EditorFileTypes.isViewerFile(imageUrl.toExternalForm());
    String dita = URLUtil.getURLParameterValue(imageUrl, "dita-format");
    if (dita != null && EditorFileTypes.isViewerFormat(dita)) {
      display = true;
    }
    return display;
  }

  public void scheduleRefresh(final URL url) {
    // Drops any pending refresh so that only the latest URL gets loaded.
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
    refreshTask = new CancellableTimerTask() {
      @Override
      protected void runTask() {
        refreshIfVisible(url);
      }
    };
    refreshScheduler.schedule(refreshTask, REFRESH_DELAY_MS);
  }

  private void refreshIfVisible(URL message) {
    try {
      // Any failure during loading is swallowed, so a scheduled refresh never reports an error.
      if (isPreviewVisible()) {
        loadImage(message);
      }
    } catch (Exception e) {
    }    
  }
}
