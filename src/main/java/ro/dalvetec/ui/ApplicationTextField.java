/*
 * Text field that caps its preferred width while keeping the height, so a long text cannot stretch
 * the layout around it.
 */
package ro.dalvetec.ui;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field whose preferred width can be limited, so a long text does not widen its dialog.
 */
public class ApplicationTextField extends JTextField {
  private static final long serialVersionUID = 1L;

  /**
   * The largest preferred width, 0 for no limit.
   */
  private int widthLimit;

  /**
   * @param widthLimit The largest preferred width, 0 for no limit.
   */
  public void setWidthLimit(int widthLimit) {
    this.widthLimit = widthLimit;
    // revalidate makes the layout ask again for the preferred size, so a new limit shows at once.
    revalidate();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // A preferred width of 500 with a limit of 300 gives 300; with a limit of 0, or a width of
    // 200, the size is left unchanged.
    if (widthLimit > 0 && size.width > widthLimit) {
      size = new Dimension(widthLimit, size.height);
    }
    return size;
  }
}
