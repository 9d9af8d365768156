/*
 * A JPanel built with the given layout, its background taken once, at construction, from the look
 * and feel's "Panel.background" colour.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel holding content, with the background of the content areas.
 */
public class ContentPanel extends JPanel {

  /**
   * Constructor.
   *
   * @param layout The layout.
   */
  public ContentPanel(LayoutManager layout) {
    super(layout);
    setBackground(UIManager.getColor("Panel.background"));
  }
}
