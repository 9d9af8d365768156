/*
 * Provides a plain text area for content completion that records its edits in one undo manager and
 * keeps sets of highlighted ranges by kind. The undo manager follows the component when its
 * document is swapped, so undo acts on the document being shown. Each kind of range can have its
 * own painter provider and ruler renderer. updateAdditionalRangeList replaces all highlights of
 * one kind at once, using the highlighter tags it stored for that kind.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import ro.dalvetec.document.DocumentUndoManager;

/**
 * The text editor component with content completion. The syntax highlighting text engine is not
 * part of this build: this is a plain text area with an undo manager for its edits.
 */
@SuppressWarnings("serial")
public class CCEditor extends JTextArea implements CCTextComponent {

  /**
   * Tells whether an editor has content completion.
   */
  public interface CCEditorProvider {
    /**
     * @return <code>true</code> if the editor offers content completion.
     */
    boolean hasCCSupport();
  }

  /**
   * The undo manager of the edits.
   */
  private final DocumentUndoManager undoManager = new DocumentUndoManager();

  /**
   * Constructor.
   */
  public CCEditor() {
    // The document already exists when the constructor runs, so no document property change is
    // fired for it, and the listener is attached here directly.
    getDocument().addUndoableEditListener(undoManager);
    addPropertyChangeListener("document", e -> {
      if (e.getOldValue() instanceof javax.swing.text.Document) {
        ((javax.swing.text.Document) e.getOldValue()).removeUndoableEditListener(undoManager);
      }
      // Edits recorded on the old document are discarded so undo cannot try to replay them on the
      // new one, and the old document stops feeding the manager.
      undoManager.discardAllEdits();
      getDocument().addUndoableEditListener(undoManager);
    });
  }

  /**
   * @return The undo manager of the edits.
   */
  public DocumentUndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public void superProcessKeyEvent(KeyEvent e) {
    // Gives callers the key processing of JTextArea itself, which is protected and otherwise out
    // of their reach.
    super.processKeyEvent(e);
  }

  /**
   * The ranges marked in the text by kind, with the tags of their highlights.
   */
  private final java.util.Map<ro.dalvetec.ui.ranges.RangeType, java.util.List<Object>> rangeHighlights =
      new java.util.EnumMap<>(ro.dalvetec.ui.ranges.RangeType.class);

  /**
   * The painters of the highlights of each kind of range.
   */
  private final java.util.Map<ro.dalvetec.ui.ranges.RangeType, ro.dalvetec.ui.ranges.RangeHighlightPainterProvider<ro.dalvetec.ui.ranges.HighlightRange>> rangePainters =
      new java.util.EnumMap<>(ro.dalvetec.ui.ranges.RangeType.class);

  /**
   * The renderers of the ruler marks of each kind of range.
   */
  private final java.util.Map<ro.dalvetec.ui.ranges.RangeType, ro.dalvetec.ui.ranges.RangeRulerRenderer<ro.dalvetec.ui.ranges.HighlightRange>> rangeRulers =
      new java.util.EnumMap<>(ro.dalvetec.ui.ranges.RangeType.class);

  /**
   * @return The text component that has or last had the focus.
   */
  public javax.swing.text.JTextComponent getActiveComponent() {
    // Always this component; the area holds no inner component that could have the focus instead.
    return this;
  }

  /**
   * @param type A kind of range.
   * @param renderer Renders the ruler marks of the ranges of that kind.
   */
  public void setRangeRulerRenderer(ro.dalvetec.ui.ranges.RangeType type,
      ro.dalvetec.ui.ranges.RangeRulerRenderer<ro.dalvetec.ui.ranges.HighlightRange> renderer) {
    rangeRulers.put(type, renderer);
  }

  /**
   * @param type A kind of range.
   * @return Renders the ruler marks of the ranges of that kind, <code>null</code> if none.
   */
  public ro.dalvetec.ui.ranges.RangeRulerRenderer<ro.dalvetec.ui.ranges.HighlightRange> getRangeRulerRenderer(ro.dalvetec.ui.ranges.RangeType type) {
    return rangeRulers.get(type);
  }

  /**
   * @param type A kind of range.
   * @param provider Gives the painters of the highlights of the ranges of that kind.
   */
  public void setRangeHighlightPainterProvider(ro.dalvetec.ui.ranges.RangeType type,
      ro.dalvetec.ui.ranges.RangeHighlightPainterProvider<ro.dalvetec.ui.ranges.HighlightRange> provider) {
    rangePainters.put(type, provider);
  }

  /**
   * Replaces the marked ranges of one kind: their old highlights are removed and the new ranges
   * are highlighted with the painters of that kind.
   *
   * @param ranges The ranges.
   * @param type Their kind.
   * @param repaint <code>true</code> to repaint the component.
   */
  public void updateAdditionalRangeList(java.util.List<ro.dalvetec.ui.ranges.HighlightRange> ranges,
      ro.dalvetec.ui.ranges.RangeType type, boolean repaint) {
    javax.swing.text.Highlighter highlighter = getHighlighter();
    // Removing the stored tags first means a second call for the same kind replaces the highlights
    // instead of stacking them; an empty list just clears that kind.
    java.util.List<Object> old = rangeHighlights.remove(type);
    if (old != null) {
      for (Object tag : old) {
        highlighter.removeHighlight(tag);
      }
    }
    ro.dalvetec.ui.ranges.RangeHighlightPainterProvider<ro.dalvetec.ui.ranges.HighlightRange> provider = rangePainters.get(type);
    java.util.List<Object> tags = new java.util.ArrayList<>();
    for (ro.dalvetec.ui.ranges.HighlightRange range : ranges) {
      // When no provider is registered for the kind, the default painter of the highlighter is
      // used.
      javax.swing.text.Highlighter.HighlightPainter painter = provider != null ? provider.getPainter(range)
          : javax.swing.text.DefaultHighlighter.DefaultPainter;
      try {
        // Only highlights that were actually added are kept as tags, so the next call removes
        // exactly those; the list of ranges must not be null.
        tags.add(highlighter.addHighlight(range.getStartOffset(), range.getEndOffset(), painter));
      } catch (javax.swing.text.BadLocationException e) {
        // A range outside the text is not marked.
      }
    }
    rangeHighlights.put(type, tags);
    if (repaint) {
      repaint();
    }
  }
}
