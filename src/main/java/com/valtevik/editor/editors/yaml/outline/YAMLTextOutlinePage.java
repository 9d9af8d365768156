/*
 * Outline page showing YAML content as a tree built by YAMLTreeOutlineContent.
 */
package com.valtevik.editor.editors.yaml.outline;

import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.outline.OutlineContent;
import com.valtevik.editor.editors.outline.TextOutlinePage;

import ro.dalvetec.outline.SiblingProvider;

/**
 * YAML text content page.
 */
public class YAMLTextOutlinePage extends TextOutlinePage{
  
  /**
   * Constructor.
   * 
   * @param textEditor The text editor.
   */
  public YAMLTextOutlinePage(OxygenBaseEditor textEditor) {
    // A multi-page host, when present, must implement SiblingProvider for this cast; without a
    // host null is passed.
    super(textEditor, textEditor.getMultiPageHost() != null ? (SiblingProvider)textEditor.getMultiPageHost() : null, true);
  }
  
  @Override
  protected void initialize() {
  }
  
  @Override
  protected OutlineContent createContent(OxygenBaseEditor textEditor, SiblingProvider siblingProvider) {
    // Each call builds new tree content bound to the given editor and sibling provider.
    return new YAMLTreeOutlineContent(textEditor, siblingProvider);
  }

}
