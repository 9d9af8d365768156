/*
 * Shows the shared SyncImagePreviewPanel singleton in a dockable help frame with its own icon.
 * Deactivating the frame clears the preview. Activating it changes nothing, because
 * setActive(true) does nothing. Each time the frame is activated, the host editor from the
 * supplier is asked to sync with the preview's current URL.
 */
package ro.dalvetec.exml.editor.imagepreview;

import java.util.Optional;
import java.util.function.Supplier;

import ro.dalvetec.exml.editor.PreviewEditorHost;
import ro.dalvetec.exml.help.BaseHelpPanel;
import ro.dalvetec.ui.Icons;

/**
 * Image preview dockable frame.
 */
public class DockablePreview extends BaseHelpPanel {

  /**
   * Image preview panel.
   */
  static final SyncImagePreviewPanel preview = SyncImagePreviewPanel.getInstance();
  
  /**
   * Supplies the host editor.
   */
  private Supplier<PreviewEditorHost> editorSupplier = null;

  /**
   * Constructor.
   */
  public DockablePreview(Supplier<PreviewEditorHost> editorSupplier) {
    super(preview, Icons.getIcon("/images/DockableFramePreview16.png"), preview);
    this.editorSupplier = editorSupplier;
  }

  /**
   * @see ro.dalvetec.exml.help.BaseHelpPanel#setActive(boolean)
   */
  @Override
  public void setActive(boolean active) {
    // Only the false branch acts, so activate() leaves the preview as it is.
    if (!active) {
      preview.resetPreview();
    }
  }
  
  /**
   * @see ro.dalvetec.exml.help.BaseHelpPanel#deactivate()
   */
  @Override
  public void deactivate() {
    setActive(false);
  }
  
  /**
   * @see ro.dalvetec.exml.help.BaseHelpPanel#activate()
   */
  @Override
  public void activate() {
    setActive(true);
  }
 
  /**
   * Object invoked when the frame containing this is activated.
   */
  @Override
  public void onActivated() {
    // A null supplier, or a supplier that returns null, skips the sync. The URL passed may be null
    // once resetPreview has run.
    Optional.ofNullable(editorSupplier)
    .map(s -> s.get())
    .ifPresent(hostEd -> {
      hostEd.syncWithPreview(preview.getImageUrl());
    });  
  }
}
