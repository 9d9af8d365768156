/*
 * Detects hyperlinks in the YAML editor by asking the inherited schema hyperlink support for a
 * link at the start offset of the requested region, and wraps a found link in a single
 * OxygenHyperlink.
 */
package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.hyperlink.OxygenHyperlink;
import com.valtevik.editor.editors.hyperlink.OxygenHyperlinkDetector;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.exml.editor.hyperlink.schema.SchemaHyperlinkSupport;
import ro.dalvetec.xml.HyperlinkInfo;

/**
 * Hyper link support for YAML.
 */
public class YAMLHyperlinkDetector extends SchemaHyperlinkSupport implements OxygenHyperlinkDetector {

  /**
   * The YAML editor.
   */
  private YAMLTextEditor editor;

  /**
   * Default constructor.
   * 
   * @param textEditor  Editor.
   * @param schemaManagerProvider Schema manager.
   */
  public YAMLHyperlinkDetector(YAMLTextEditor textEditor, SchemaManagerProvider schemaManagerProvider) {
    super(schemaManagerProvider);
    
    // The editor supplies the syntax document provider for each lookup.
    this.editor = textEditor;
  }

  /**
   * See superclass doc.
   */
  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {

    IHyperlink[] hlinks = null;

    // A null region, or no link at its offset, yields null rather than an empty array; the
    // region's length is never used.
    if (region != null) {
      HyperlinkInfo hyperlink =
          findHyperlink(this.editor.getSyntaxDocumentProvider(), region.getOffset());

      if (hyperlink != null) {
        hlinks = new IHyperlink[] {new OxygenHyperlink(hyperlink)};
      }
    }
    return hlinks;
  }  
}
