/*
 * Holds, unchanged, the clipboard content given at construction, which may be null; it offers no
 * way to replace it.
 */
package ro.dalvetec.exml.editor;

import java.awt.datatransfer.Transferable;

/**
 * The clipboard content at the time a context menu was invoked.
 */
public class ClipboardInfo {
  private final Transferable contents;

  /**
   * @param contents The clipboard content, may be <code>null</code>.
   */
  public ClipboardInfo(Transferable contents) {
    this.contents = contents;
  }

  /**
   * @return The clipboard content, may be <code>null</code>.
   */
  public Transferable getContents() {
    return contents;
  }
}
