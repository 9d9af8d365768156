package ro.dalvetec.ui.application;

import javax.swing.ScrollPaneLayout;

/**
 * The layout of the scroll pane of the right side of a comparison: the vertical scroll bar is on
 * the right.
 */
public class RightEditorScrollLayout extends ScrollPaneLayout {
}
