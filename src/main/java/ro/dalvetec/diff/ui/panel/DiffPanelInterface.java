/*
 * Gives access to the two editors of a comparison and to the panels that hold them, for layout.
 */
package ro.dalvetec.diff.ui.panel;

import javax.swing.JPanel;

import ro.dalvetec.diff.ui.DiffEditorInterface;

/**
 * The two editors of a comparison, as panels to lay out.
 */
public interface DiffPanelInterface {

  DiffEditorInterface getLeftEditor();

  DiffEditorInterface getRightEditor();

  JPanel getLeftPanel();

  JPanel getRightPanel();
}
