/*
 * Base for the label providers of tables and tree tables. Subclasses must supply getColumnText,
 * which ITableLabelProvider requires and this class does not implement. Image, colors and font
 * return null by default, which JFace takes as no image and the control's own colors and font, and
 * subclasses override only what they need.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the label providers of tables and tree tables: text, image, colors and font by column;
 * default colors and font unless overridden.
 */
public abstract class TableLabelProviderBase extends LabelProvider
    implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    // null means the cell has no image.
    return null;
  }

  @Override
  public Color getForeground(Object element, int columnIndex) {
    // null keeps the control's default foreground, and getBackground and getFont treat null the
    // same way.
    return null;
  }

  @Override
  public Color getBackground(Object element, int columnIndex) {
    return null;
  }

  @Override
  public Font getFont(Object element, int columnIndex) {
    return null;
  }
}
