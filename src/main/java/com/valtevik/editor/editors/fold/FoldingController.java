/*
 * Shared base for the folding modes. install wires an editor, its projection viewer and the fold
 * support together and registers the controller as a projection listener; uninstall undoes this.
 * Subclasses fill lineAnnotations, indexed by line, and the annotation model from the projection
 * callbacks. They use getFoldRange, createAnnotation and createPosition to turn a line into an
 * annotation placed over its fold region.
 */
package com.valtevik.editor.editors.fold;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.document.fold.FoldVerifier;

/**
 * Base of the folding modes: holds the editor, its projection viewer and annotation model, one
 * projection annotation slot per line, and the support that computes the fold regions.
 */
public abstract class FoldingController implements FoldProjectionUpdater {

  /**
   * The editor, <code>null</code> while not installed.
   */
  protected OxygenBaseEditor editor;

  /**
   * The projection viewer of the editor.
   */
  protected ProjectionViewer projectionViewer;

  /**
   * The projection annotation model, set when projection is enabled.
   */
  protected ProjectionAnnotationModel annotationModel;

  /**
   * One slot per line, the annotation folding from that line or <code>null</code>.
   */
  protected final ArrayList<ProjectionAnnotation> lineAnnotations = new ArrayList<ProjectionAnnotation>();

  /**
   * Computes the fold regions.
   */
  protected FoldVerifier foldingSupport;

  @Override
  public void install(OxygenBaseEditor editor, ProjectionViewer viewer, FoldVerifier foldingSupport) {
    // The fields are set before the listener is registered and before projectionEnabled, so the
    // callback can already use the editor, the viewer and the fold support.
    this.editor = editor;
    this.projectionViewer = viewer;
    this.foldingSupport = foldingSupport;
    viewer.addProjectionListener(this);
    // When projection is already on at install time, the enabled callback runs here directly
    // instead of waiting for a mode change.
    if (viewer.isProjectionMode()) {
      projectionEnabled();
    }
  }

  @Override
  public void uninstall() {
    // projectionDisabled runs before the fields are cleared, while the editor and viewer are still
    // set; a second uninstall finds the viewer null and skips this step.
    if (projectionViewer != null) {
      projectionViewer.removeProjectionListener(this);
      projectionDisabled();
    }
    projectionViewer = null;
    editor = null;
  }

  /**
   * Gets the region folded from a line.
   *
   * @param line The line index.
   * @return The start and end offsets of the region, or <code>null</code> when the line folds
   * nothing.
   * @throws BadLocationException When the line is outside the document.
   */
  protected int[] getFoldRange(int line) throws BadLocationException {
    if (line < 0 || line >= editor.getDocument().getNumberOfLines()) {
      throw new BadLocationException("No line " + line);
    }
    return foldingSupport != null ? foldingSupport.getFoldRange(line) : null;
  }

  /**
   * @return A new, expanded projection annotation.
   */
  protected ProjectionAnnotation createAnnotation() {
    return new ProjectionAnnotation();
  }

  /**
   * @param range The start and end offsets.
   * @return The position covering the range.
   */
  protected Position createPosition(int[] range) {
    // The length is end minus start, so the end offset is exclusive; for example, range {5, 20}
    // gives offset 5 and length 15.
    return new Position(range[0], range[1] - range[0]);
  }

  /**
   * Expands the fold starting on a line and expands or collapses the folds nested in it.
   *
   * @param startLine The line of the outer fold.
   * @param expand <code>true</code> to expand the nested folds, <code>false</code> to collapse them.
   * @throws javax.swing.text.BadLocationException When the line is not valid.
   */
  protected abstract void applyFoldState(int startLine, boolean expand) throws javax.swing.text.BadLocationException;

  /**
   * Expands or collapses the folds nested in the fold of the caret line.
   *
   * @param expand <code>true</code> to expand them.
   */
  public void applyFoldStateAtCaret(boolean expand) {
    if (editor != null) {
      try {
        // Converting the caret offset can throw the JFace location exception, and applyFoldState
        // can throw the Swing one; either is ignored and the folds stay unchanged.
        int line = editor.getDocument().getLineOfOffset(editor.getCaretPosition());
        // Lines beyond the slots in lineAnnotations have no annotation, so they are skipped.
        if (line < lineAnnotations.size()) {
          applyFoldState(line, expand);
        }
      } catch (BadLocationException | javax.swing.text.BadLocationException e) {
        // No fold there.
      }
    }
  }
}
