package com.valtevik.editor.editors.hyperlink;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * A hyperlink detector of the plugin editors.
 */
public interface OxygenHyperlinkDetector extends IHyperlinkDetector {
}
