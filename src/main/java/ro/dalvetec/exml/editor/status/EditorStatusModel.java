package ro.dalvetec.exml.editor.status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.dalvetec.exml.editor.EditorStatus;

/**
 * The status of an editor (caret, modified state, message, description) and the listeners told
 * about its changes.
 */
public class EditorStatusModel {

  /**
   * The listeners.
   */
  private final List<EditorStatusListener> listeners = new CopyOnWriteArrayList<EditorStatusListener>();

  /**
   * The caret line and column.
   */
  private int caretLine = 1;
  private int caretColumn = 1;

  /**
   * The caret offset.
   */
  private int caretOffset;

  /**
   * The modified status, 1 if modified.
   */
  private int modifiedStatus;

  /**
   * The status message.
   */
  private EditorStatus status = new EditorStatus();

  /**
   * The description of the edited resource.
   */
  private String description;

  /**
   * @param listener Receives the changes.
   */
  public void addStatusListener(EditorStatusListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener Receives the changes.
   * @param notifyNow <code>true</code> to send it the current status at once.
   */
  public void addListener(EditorStatusListener listener, boolean notifyNow) {
    listeners.add(listener);
    if (notifyNow) {
      listener.documentStatusChanged(caretOffset, null, status, caretLine, caretColumn, 1);
    }
  }

  /**
   * @param listener A listener added before.
   */
  public void removeStatusListener(EditorStatusListener listener) {
    listeners.remove(listener);
  }

  /**
   * @param line The caret line.
   * @param column The caret column.
   */
  public void setCaretPosition(int line, int column) {
    this.caretLine = line;
    this.caretColumn = column;
    for (EditorStatusListener l : listeners) {
      l.caretPositionChanged(line, column);
    }
  }

  /**
   * @param offset The caret offset.
   */
  public void setCaretOffset(int offset) {
    this.caretOffset = offset;
    for (EditorStatusListener l : listeners) {
      l.caretOffsetChanged(offset);
    }
  }

  /**
   * @param modifiedStatus 1 if modified, 0 if not.
   */
  public void setModifiedStatus(int modifiedStatus) {
    if (this.modifiedStatus != modifiedStatus) {
      this.modifiedStatus = modifiedStatus;
      for (EditorStatusListener l : listeners) {
        l.modifiedStatusChanged(modifiedStatus);
      }
    }
  }

  /**
   * @return 1 if modified, 0 if not.
   */
  public int getModifiedStatus() {
    return modifiedStatus;
  }

  /**
   * @param status The status message.
   */
  public void setStatus(EditorStatus status) {
    this.status = status != null ? status : new EditorStatus();
    refresh();
  }

  /**
   * @return The status message.
   */
  public EditorStatus getStatus() {
    return status;
  }

  /**
   * @param description The description of the edited resource.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return The description of the edited resource.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sends the whole status to the listeners.
   */
  public void refresh() {
    for (EditorStatusListener l : listeners) {
      l.documentStatusChanged(caretOffset, null, status, caretLine, caretColumn, 1);
    }
  }
}
