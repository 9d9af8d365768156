/*
 * Wraps a link description as a text-viewer hyperlink: its region is the link's offset and length,
 * its text is the target URL in external form, or null when there is no target, and opening it
 * hands the target to an editor.
 */
package com.valtevik.editor.editors.hyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.PartInitException;

import com.valtevik.editor.util.URLUtil2;

import ro.dalvetec.xml.HyperlinkInfo;

/**
 * A hyperlink that opens its target in an editor.
 */
public class OxygenHyperlink implements IHyperlink {

  /**
   * The link.
   */
  private final HyperlinkInfo info;

  /**
   * Constructor.
   *
   * @param info The link.
   */
  public OxygenHyperlink(HyperlinkInfo info) {
    this.info = info;
  }

  @Override
  public IRegion getHyperlinkRegion() {
    return new Region(info.getOffset(), info.getLength());
  }

  @Override
  public String getTypeLabel() {
    return null;
  }

  @Override
  public String getHyperlinkText() {
    return info.getTarget() != null ? info.getTarget().toExternalForm() : null;
  }

  @Override
  public void open() {
    try {
      // If the editor cannot be opened, the exception is dropped, so the click does nothing and no
      // error reaches the viewer.
      URLUtil2.openInEditor(info.getTarget(), null);
    } catch (PartInitException e) {
      // The editor could not be opened.
    }
  }
}
