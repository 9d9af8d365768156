/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the base of the engine's document controllers, with the switches of the change tracking view
 * and the content positions. The engine's controller itself is not present.
 */
package ro.dalvetec.ecss.controller;

import javax.swing.text.BadLocationException;

/**
 * The base of the engine document controllers.
 */
public abstract class BaseAuthorDocumentController implements AuthorDocumentController2 {

  /**
   * @return <code>true</code> if the edits are recorded as tracked changes.
   */
  public abstract boolean isTrackChangesEnabled();

  /**
   * @param enabled <code>true</code> to record the edits as tracked changes.
   */
  public abstract void setTrackChangesEnabled(boolean enabled);

  /**
   * @return <code>true</code> if the tracked changes are shown.
   */
  public abstract boolean isChangesVisible();

  /**
   * @param visible <code>true</code> to show the tracked changes.
   */
  public abstract void setChangesVisible(boolean visible);

  /**
   * @param offset An offset of the content.
   * @return A position following the edits of the content.
   * @throws BadLocationException If the offset is outside the content.
   */
  public abstract ContentPosition getPosition(int offset) throws BadLocationException;
}
