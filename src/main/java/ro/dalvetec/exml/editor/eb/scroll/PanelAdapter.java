package ro.dalvetec.exml.editor.eb.scroll;

import javax.swing.JComponent;

import ro.dalvetec.exml.editor.SidePanel;

/**
 * Side panel wrapper for a source helper.
 */
public class PanelAdapter implements SidePanel {
  /** The wrapped helper. */
  private final PreviewHelper view;

  /**
   * Creates the panel wrapper for the given view.
   * @param view The helper that provides the component.
   */
  public PanelAdapter(PreviewHelper view) {
    this.view= view;
  }

  @Override
  public int getDefaultWidth() {
    // Fixed default width, independent of the wrapped helper.
    return 12;
  }

  @Override
  public void onShow() {
    // Nothing to do.
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // Nothing to do.
  }

  @Override
  public JComponent getComponent() {
    return view.getComponent();
  }

  @Override
  public void dispose() {
    // Disposing the wrapper disposes the helper too.
    view.dispose();
  }

}
