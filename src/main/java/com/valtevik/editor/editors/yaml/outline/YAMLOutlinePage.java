/*
 * Builds a multi-page outline for a YAML editor holding one page, titled "Text", that shows the
 * YAML tree outline.
 */
package com.valtevik.editor.editors.yaml.outline;

import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.outline.MultiOutlinePage;

/**
 * YAML outline.
 */
public class YAMLOutlinePage extends MultiOutlinePage{
  
  /**
   * Constructor.
   * 
   * @param textEditor The text editor.
   */
  public YAMLOutlinePage(OxygenBaseEditor textEditor) {
    super(textEditor);
    this.addPage("Text", new YAMLTextOutlinePage(textEditor));
  }

  }
