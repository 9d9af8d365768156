/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * a position in the content of an engine document. Without the engine no edit moves it.
 */
package ro.dalvetec.ecss.controller;

import javax.swing.text.Position;

/**
 * A position in the content of an Author document.
 */
public class ContentPosition implements Position {

  private final int offset;

  /**
   * @param offset The offset.
   */
  public ContentPosition(int offset) {
    this.offset = offset;
  }

  @Override
  public int getOffset() {
    return offset;
  }
}
