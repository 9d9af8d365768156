package com.valtevik.editor.editors.fold;

import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.document.fold.FoldVerifier;

/**
 * Keeps the projection (folding) annotations of an editor's viewer in step with the text.
 */
public interface FoldProjectionUpdater extends IProjectionListener {

  /**
   * Attaches the updater to an editor's projection viewer.
   *
   * @param editor The editor.
   * @param viewer The projection viewer of the editor.
   * @param foldingSupport Computes the fold regions.
   */
  void install(OxygenBaseEditor editor, ProjectionViewer viewer, FoldVerifier foldingSupport);

  /**
   * Detaches the updater from its viewer.
   */
  void uninstall();
}
