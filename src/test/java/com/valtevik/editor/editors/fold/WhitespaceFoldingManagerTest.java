/*
 * Runs WhitespaceFoldingManager on a bare JFace document: the manager helper wires the editor, a
 * projection annotation model and a DefaultFoldVerifier to the document, and regions reads the
 * fold positions back for the assertions. Each test calls updateFoldingAnnotations itself after
 * the text changes.
 */
package com.valtevik.editor.editors.fold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.junit.jupiter.api.Test;

import com.valtevik.editor.document.InhibitableDocumentListener;
import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.document.fold.DefaultFoldVerifier;
import ro.dalvetec.document.fold.PairFoldingSupport;
import ro.dalvetec.exml.editor.PairOptions;

/**
 * The folding regions kept by the indentation folding manager on a JFace document.
 */
public class WhitespaceFoldingManagerTest {

  /**
   * @return The manager over the document, with a projection model and no viewer.
   */
  private static WhitespaceFoldingManager manager(IDocument doc) {
    WhitespaceFoldingManager m = new WhitespaceFoldingManager() {
      @Override
      protected void installListener(InhibitableDocumentListener l) {
        doc.addDocumentListener(l);
      }

      @Override
      protected void removeListener(InhibitableDocumentListener l) {
        doc.removeDocumentListener(l);
      }
    };
    m.editor = new OxygenBaseEditor() {
      @Override
      public IDocument getDocument() {
        return doc;
      }
    };
    m.annotationModel = new ProjectionAnnotationModel();
    // Connecting the model to the document keeps its positions moving as the text changes.
    m.annotationModel.connect(doc);
    m.foldingSupport = new DefaultFoldVerifier(doc, 2);
    return m;
  }

  /**
   * @return The folded regions of the annotation model, as "start-end", in offset order.
   */
  private static List<String> regions(WhitespaceFoldingManager m) {
    List<Position> positions = new ArrayList<Position>();
    Iterator<?> it = m.annotationModel.getAnnotationIterator();
    while (it.hasNext()) {
      positions.add(m.annotationModel.getPosition((org.eclipse.jface.text.source.Annotation) it.next()));
    }
    // The positions are sorted by offset, so the assertions do not depend on the iterator's order.
    positions.sort((a, b) -> a.offset - b.offset);
    List<String> result = new ArrayList<String>();
    for (Position p : positions) {
      result.add(p.offset + "-" + (p.offset + p.length));
    }
    return result;
  }

  /**
   * A key folds its deeper lines; after a change of the text the folds follow it.
   */
  @Test
  public void indentationFolds() {
    IDocument doc = new Document("a:\n  b: 1\n  c:\n    d: 2\ne: 3\n");
    WhitespaceFoldingManager m = manager(doc);
    m.updateFoldingAnnotations();
    // a: starts at 0 and its block ends at 24, where e: 3 begins; c: starts at 10, and its block
    // also ends at 24.
    assertEquals(List.of("0-24", "10-24"), regions(m));

    doc.set("a:\n  b: 1\ne: 3\n");
    m.updateFoldingAnnotations();
    // After the text is replaced, only a: has deeper lines, and its fold runs from 0 to 10, where
    // e: 3 now starts.
    assertEquals(List.of("0-10"), regions(m));
  }

  /**
   * Bracket folding: a line opening a pair closed on a later line folds to the end of that line.
   */
  @Test
  public void bracketAndPairFolds() {
    IDocument doc = new Document("x {\n  y\n}\nBEGIN\nz\nEND\nw {}\n");
    PairFoldingSupport s = new PairFoldingSupport(doc, new PairOptions("BEGIN", "END"));
    assertEquals(0, s.getFoldRange(0)[0]);
    assertEquals(10, s.getFoldRange(0)[1]);
    assertEquals(10, s.getFoldRange(3)[0]);
    assertEquals(22, s.getFoldRange(3)[1]);
    assertNull(s.getFoldRange(6));
  }

  /**
   * Joining two folding lines leaves one fold on the joined line, not a stale one beside it.
   */
  @Test
  public void joinedLinesKeepOneFold() throws Exception {
    IDocument doc = new Document("a:\n  b:\n    c: 1\n");
    WhitespaceFoldingManager m = manager(doc);
    m.updateFoldingAnnotations();
    assertEquals(2, regions(m).size());

    // Removing the newline at offset 2 joins the first two lines into "a:  b:", whose deeper line
    // c: 1 now ends the single fold at 16.
    doc.replace(2, 1, "");
    m.updateFoldingAnnotations();
    assertEquals(List.of("0-16"), regions(m));
  }
}
