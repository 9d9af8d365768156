package com.valtevik.editor.editors.fold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.editor.document.InhibitableDocumentListener;

/**
 * Base class for folding controllers that keep one annotation per line.
 * 
 */
public abstract class FoldingManagerBase extends FoldingController {
  /**
   * Logger for logging.
   */
  private static Logger log = LoggerFactory.getLogger(FoldingManagerBase.class.getName());

  /**
   * Installs listeners for text content changes.
   */
  @Override
  public final void projectionEnabled() {

    // Without a projection annotation model nothing is built and no listener is installed.
    annotationModel = projectionViewer.getProjectionAnnotationModel();
    if (annotationModel == null) {
      return;
    }

    // lineAnnotations keeps one slot per line, indexed by line number, with null meaning no fold
    // on that line. It is pre-filled so that set(i) works.
    int line_count = editor.getDocument().getNumberOfLines();
    lineAnnotations.clear();
    lineAnnotations.ensureCapacity(line_count);
    for (int i = 0; i < line_count; i++) {
      lineAnnotations.add(null);
    }
    // Start from an empty model so that annotations from an earlier enable are not duplicated.
    annotationModel.removeAllAnnotations();
    updateFoldingAnnotations();
    
    // The listener is installed only after the initial annotations exist.
    InhibitableDocumentListener documentListener = createDocumentListener();
    installListener(documentListener);
  }

  /**
   * Get the document listener for the document.
   * 
   * @return the folding change listener.
   */
  protected abstract InhibitableDocumentListener createDocumentListener();

  /**
   * Install the document listener.
   */
  protected abstract void installListener(InhibitableDocumentListener documentListener);

  /**
   * Remove the listener from the document.
   */
  @Override
  public final void projectionDisabled() {
    // The shown subclasses return the same listener instance each time, so this detaches the one
    // that was installed.
    InhibitableDocumentListener listener = createDocumentListener();
    removeListener(listener);
  }

  /**
   * Remove a document listener from the document.
   */
  protected abstract void removeListener(InhibitableDocumentListener listener);

  /**
   * Realigns the captured annotations with their lines and compensate for
   * changes made in the document.
   */
  private void alignAnnotationsToLines() {
    IDocument doc = editor.getDocument();
    int lineCount = doc.getNumberOfLines();
    // The model moves annotation positions on edits. The list is rebuilt so that each index again
    // matches the line of its annotation's start.
    ArrayList<ProjectionAnnotation> correctPosition = new ArrayList<ProjectionAnnotation>(lineCount);
    for (int i = 0; i < lineCount; i++) {
      correctPosition.add(null);
    }

    for (ProjectionAnnotation item: lineAnnotations) {
      if (item != null) {
        Position p = annotationModel.getPosition(item);
        if (p != null) {
          try {
            // An annotation whose offset no longer maps to a line is dropped from the list and the
            // model. If two land on the same line, the later one in list order takes the slot and
            // the earlier one is removed from the model.
            int line = doc.getLineOfOffset(p.offset);
            ProjectionAnnotation previous = correctPosition.set(line, item);
            if (previous != null) {
              annotationModel.removeAnnotation(previous);
            }
          } catch (BadLocationException e) {
            annotationModel.removeAnnotation(item);
          }
        }
      }
    }
    lineAnnotations.clear();
    lineAnnotations.addAll(correctPosition);
  }


  /**
   * (re)alignes the annotations in memory to their lines, then updates the
   * folded regions annotations in the document.
   */
  protected final void updateFoldingAnnotations() {
    //create temporary structure
    Map<ProjectionAnnotation, Position> newAnnotations = new HashMap<ProjectionAnnotation, Position>();
    //list of annotations to delete
    Annotation[] deletions = null;
    // align annotations with line model
    alignAnnotationsToLines();

    try {
      ArrayList<ProjectionAnnotation> deleted = new ArrayList<ProjectionAnnotation>();

      // getFoldRange returns null when line i has no fold.
      for (int i = 0; i < editor.getDocument().getNumberOfLines(); i++) {
        int[] ca = getFoldRange(i);
        ProjectionAnnotation old = lineAnnotations.get(i);
        if (ca != null) {
          if (old == null) {
            ProjectionAnnotation item = createAnnotation();
            Position pos = createPosition(ca);
            newAnnotations.put(item, pos);
            lineAnnotations.set(i, item);
          } else {
            Position pos = createPosition(ca);
            Position oldPos = annotationModel.getPosition(old);
            // A moved region keeps its annotation object. The object is deleted and re-added with
            // the new position in the same replaceAnnotations call.
            if (!pos.equals(oldPos)) {
              newAnnotations.put(old, pos);
              deleted.add(old);
            }
          }
        } else {
          if (old != null) {
            deleted.add(old);
          }
        }
      }

      // If an exception leaves the loop earlier, deletions stays null and only the additions
      // gathered so far are applied in finally.
      deletions = deleted.toArray(new Annotation[0]); 
    } catch (BadLocationException e) {
      log.error(e.getMessage(), e);
    } catch (IllegalArgumentException e) {
    } catch (IllegalStateException e) {
    } catch (NullPointerException npe) {
    }  finally {
      try {
        // Removals and additions are applied together in one call. Any failure here is swallowed.
        annotationModel.replaceAnnotations(deletions, newAnnotations);
      } catch (Throwable th) {
        //Don't care.
      }
    }

  }

  /**
   * Apply the fold state.
   * 
   * @param startLine Line whose annotation is expanded before processing the nested ones.
   * @param expand Whether the nested annotations are expanded (true) or collapsed (false).
   */
  @Override
  protected void applyFoldState(int startLine, boolean expand) throws javax.swing.text.BadLocationException {
    // startLine must be a valid index into lineAnnotations.
    ProjectionAnnotation startAnnoatation = lineAnnotations.get(startLine);
    if (startAnnoatation != null) {
      //If it is collapsed, first, expand it.
      if(startAnnoatation.isCollapsed()) {
        annotationModel.expand(startAnnoatation);
      }
      
      Position position = annotationModel.getPosition(startAnnoatation);
      if(position != null) {
        try {
          //Get its offset and it's the end offset.
          int startOffset = position.offset;
          // Only lines strictly inside the region are visited. A region from line 3 to line 7
          // visits lines 4 to 6.
          int lineAtStartOffset = editor.getDocument().getLineOfOffset(startOffset);
          int endOffset = startOffset + position.length;
          int lineAtEndOffset = editor.getDocument().getLineOfOffset(endOffset);
          //Iterate on the folded regions.
          for(int i = lineAtStartOffset + 1; i < lineAtEndOffset; i++) {
            ProjectionAnnotation projectionAnnotation = lineAnnotations.get(i);
            if(projectionAnnotation != null) {
              //When it is collapsed, expand it.
              if(expand && projectionAnnotation.isCollapsed()) {
                annotationModel.expand(projectionAnnotation);
              } else if(!expand && !projectionAnnotation.isCollapsed()) {
                //When it is expanded, collapse it.
                annotationModel.collapse(projectionAnnotation);
              }
            }
          }
        } catch (BadLocationException e) {
          // ignore
        }
      }
    }
  }


}
