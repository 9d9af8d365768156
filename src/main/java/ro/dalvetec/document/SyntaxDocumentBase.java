/*
 * Gives a plain Swing document a line API counted from 1, built on its root element, which has one
 * child element per line, and drops edits while it is not editable. It also holds editor settings
 * read elsewhere: the line end for new lines, the indent unit that computeTabString builds and
 * DocumentIndenter can insert, the outline tree used to find the token item at an offset, the fold
 * controller and the components bound to the document. Lines and offsets outside the text raise
 * BadLocationException.
 */
package ro.dalvetec.document;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.outline.LiveTreeModel;

/**
 * The base of the text documents of the text editors: a plain document read by lines (counted
 * from 1), with its line end, indent unit, editable state and the components bound to it.
 */
@SuppressWarnings("serial")
public abstract class SyntaxDocumentBase extends PlainDocument implements ComponentBindableDocument {

  /**
   * The components bound to the document.
   */
  private final List<JTextComponent> boundComponents = new CopyOnWriteArrayList<JTextComponent>();
  /**
   * <code>false</code> to refuse changes.
   */
  private boolean editable = true;
  /**
   * The line end written for new lines.
   */
  private String lineDelimiter = "\n";
  /**
   * The number of spaces of an indent unit.
   */
  private int indentSize = 4;
  /**
   * <code>true</code> to indent with a tab.
   */
  private boolean indentWithTabs;
  /**
   * The outline tree, may be <code>null</code>.
   */
  private LiveTreeModel liveTreeModel;

  @Override
  public int getLineCount() {
    // Never below 1, because a plain document keeps one line element even when it is empty.
    return getDefaultRootElement().getElementCount();
  }

  @Override
  public int getLineOfOffset(int offset) throws BadLocationException {
    // An offset equal to the length is accepted, since the caret can sit after the last character.
    if (offset < 0 || offset > getLength()) {
      throw new BadLocationException("No line at offset " + offset, offset);
    }
    return getDefaultRootElement().getElementIndex(offset) + 1;
  }

  /**
   * @param offset An offset.
   * @return The column of the offset in its line, 1 for the first column.
   * @throws BadLocationException When the offset is outside the document.
   */
  public int getColumnOfOffset(int offset) throws BadLocationException {
    return offset - getOffsetOfLineStart(getLineOfOffset(offset)) + 1;
  }

  @Override
  public int getOffsetOfLineStart(int line) throws BadLocationException {
    return lineElement(line).getStartOffset();
  }

  /**
   * @param line A line, 1 for the first line.
   * @return The offset after the last character of the line, its line end included.
   * @throws BadLocationException When there is no such line.
   */
  public int getOffsetOfLineEnd(int line) throws BadLocationException {
    // The last line's element ends one past getLength, because a plain document keeps an implicit
    // final newline.
    return lineElement(line).getEndOffset();
  }

  @Override
  public CharSequence getLineText(int line) throws BadLocationException {
    Element e = lineElement(line);
    // Clamped for that reason, so getText never reads past the content of the last line.
    int end = Math.min(e.getEndOffset(), getLength());
    String text = getText(e.getStartOffset(), end - e.getStartOffset());
    int n = text.length();
    // Strips any run of trailing CR and LF, so ab followed by CR LF gives ab; trailing spaces and
    // tabs are kept.
    while (n > 0 && (text.charAt(n - 1) == '\n' || text.charAt(n - 1) == '\r')) {
      n--;
    }
    return text.substring(0, n);
  }

  /**
   * @param line A line, 1 for the first line.
   * @return Its element.
   * @throws BadLocationException When there is no such line.
   */
  private Element lineElement(int line) throws BadLocationException {
    Element root = getDefaultRootElement();
    // Checks the range counted from 1 before converting to the element index, which counts from 0.
    if (line < 1 || line > root.getElementCount()) {
      throw new BadLocationException("No line " + line, line);
    }
    return root.getElement(line - 1);
  }

  /**
   * @return The line end written for new lines.
   */
  public String getDefaultLineDelimiter() {
    return lineDelimiter;
  }

  /**
   * @param lineDelimiter The line end written for new lines.
   */
  public void setDefaultLineDelimiter(String lineDelimiter) {
    this.lineDelimiter = lineDelimiter;
  }

  /**
   * @param indentSize     The number of spaces of an indent unit.
   * @param indentWithTabs <code>true</code> to indent with a tab.
   */
  public void setIndent(int indentSize, boolean indentWithTabs) {
    this.indentSize = indentSize;
    this.indentWithTabs = indentWithTabs;
  }

  /**
   * @return The text of one indent unit: a tab, or the spaces of the indent size.
   */
  public String computeTabString() {
    if (indentWithTabs) {
      return "\t";
    }
    StringBuilder sb = new StringBuilder();
    // An indent size of 4 gives four spaces; zero or a negative size gives an empty string.
    for (int i = 0; i < indentSize; i++) {
      sb.append(' ');
    }
    return sb.toString();
  }

  @Override
  public boolean isEditable() {
    return editable;
  }

  /**
   * @param editable <code>false</code> to refuse changes.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    // Changes are dropped silently while not editable, with no exception and no document event.
    if (editable) {
      super.insertString(offs, str, a);
    }
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    if (editable) {
      super.remove(offs, len);
    }
  }

  @Override
  public LiveTreeModel getLiveTreeModel() {
    return liveTreeModel;
  }

  /**
   * @param liveTreeModel The outline tree of the document.
   */
  public void setLiveTreeModel(LiveTreeModel liveTreeModel) {
    this.liveTreeModel = liveTreeModel;
  }

  @Override
  public ITokenItem getRightStartTokenItem(int offset) {
    // null when there is no outline, or when its root is not a token item.
    if (liveTreeModel == null || !(liveTreeModel.getRoot() instanceof ITokenItem)) {
      return null;
    }
    return findStartingAtOrAfter((ITokenItem) liveTreeModel.getRoot(), offset);
  }

  /**
   * @return The first item in document order that starts at or after the offset.
   */
  private ITokenItem findStartingAtOrAfter(ITokenItem item, int offset) {
    // The children are taken to be in document order: the first that starts at or after the offset
    // wins.
    for (Object child : liveTreeModel.getChildren(item)) {
      ITokenItem c = (ITokenItem) child;
      try {
        // The item line has 1 added before the lookup, so an item line of 0 is the document's
        // first line, and the column is added to that line's start; an item whose line is outside
        // the text throws and is skipped.
        int start = getOffsetOfLineStart(c.getLine() + 1) + c.getColumn();
        if (start >= offset) {
          return c;
        }
        // A child that starts before the offset but reaches past it holds the offset, so its own
        // children are searched; a child at 5 of length 10 holds offset 8, since 5 < 8 and 15 > 8.
        // When nothing inside it starts at or after the offset, the later siblings are tried.
        if (start + c.getLength() > offset) {
          ITokenItem inside = findStartingAtOrAfter(c, offset);
          if (inside != null) {
            return inside;
          }
        }
      } catch (BadLocationException e) {
        // An item outside the text: skipped.
      }
    }
    return null;
  }

  @Override
  public void bind(JTextComponent component) {
    // The component installs the document itself (setDocument binds it first), so binding only
    // records it.
    if (!boundComponents.contains(component)) {
      // The contains check keeps each component only once, so a component bound twice needs only
      // one unbind.
      boundComponents.add(component);
    }
  }

  @Override
  public void unbind(JTextComponent component) {
    // Removing a component that is not bound does nothing.
    boundComponents.remove(component);
  }

  /**
   * @return The components bound to the document.
   */
  public List<JTextComponent> getBoundComponents() {
    // The field itself is returned, not a copy, so changes made through it change the document's
    // list; being copy-on-write, it can be iterated while components bind or unbind.
    return boundComponents;
  }

  /**
   * The controller of the folds, <code>null</code> if none.
   */
  private ro.dalvetec.document.fold.FoldController foldController;

  @Override
  public void setFoldController(ro.dalvetec.document.fold.FoldController foldController) {
    this.foldController = foldController;
  }

  @Override
  public ro.dalvetec.document.fold.FoldController getFoldController() {
    return foldController;
  }
}
