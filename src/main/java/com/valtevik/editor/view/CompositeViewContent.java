/*
 * Adapts a plain composite to the ViewContent interface, returning it as the top control and
 * passing focus requests straight to it.
 */
package com.valtevik.editor.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A view content made of a composite.
 */
public class CompositeViewContent implements ViewContent {

  /**
   * The composite.
   */
  private final Composite composite;

  /**
   * Constructor.
   *
   * @param composite The composite.
   */
  public CompositeViewContent(Composite composite) {
    this.composite = composite;
  }

  @Override
  public Control getControl() {
    return composite;
  }

  @Override
  public void setFocus() {
    // Composite.setFocus gives the focus to a child that can take it, or to the composite itself.
    composite.setFocus();
  }
}
