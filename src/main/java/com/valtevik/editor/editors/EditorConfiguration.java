/*
 * Source viewer configuration that sends content assist for the default partition to an editor
 * support object and takes hyperlink detectors from the editor, falling back to the platform
 * defaults. The subclass creates the support lazily, and it receives the read-only flag when it is
 * created.
 */
package com.valtevik.editor.editors;

import java.util.List;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import com.valtevik.editor.editors.support.EditorSupport;

/**
 * The source viewer configuration of the plugin editors: content assist through the editor
 * support, and the hyperlink detectors of the editor.
 */
public abstract class EditorConfiguration extends SourceViewerConfiguration {

  /**
   * The editor.
   */
  protected final OxygenBaseEditor editor;

  /**
   * <code>true</code> when the document cannot be changed.
   */
  private final boolean readOnly;

  /**
   * The editor support, created on first use.
   */
  private EditorSupport support;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param readOnly <code>true</code> when the document cannot be changed.
   */
  public EditorConfiguration(OxygenBaseEditor editor, boolean readOnly) {
    this.editor = editor;
    this.readOnly = readOnly;
  }

  /**
   * @return A new editor support.
   */
  protected abstract EditorSupport createSupport();

  /**
   * @return The editor support.
   */
  public EditorSupport getSupport() {
    // Created on the first request, so the read-only flag is applied once and later calls return
    // the same instance.
    if (support == null) {
      support = createSupport();
      support.setReadOnly(readOnly);
    }
    return support;
  }

  @Override
  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    ContentAssistant assistant = new ContentAssistant();
    // Only the default content type gets the processor, so other partitions have no proposals.
    assistant.setContentAssistProcessor(getSupport(), org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
    // With auto insert off, a single proposal is shown in the list rather than inserted directly.
    assistant.enableAutoInsert(false);
    return assistant;
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
    List<IHyperlinkDetector> detectors = editor.getHyperlinkDetectors();
    // A null or empty list from the editor falls back to the detectors of the base configuration.
    return detectors != null && !detectors.isEmpty() ? detectors.toArray(new IHyperlinkDetector[0])
        : super.getHyperlinkDetectors(sourceViewer);
  }

  /**
   * Releases the editor support.
   */
  public void dispose() {
    // There is nothing to release when the support was never requested.
    if (support != null) {
      support.dispose();
    }
  }
}
