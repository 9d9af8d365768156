/*
 * Supplies outline item images through a per-key cache and leaves the colours to the viewer's
 * defaults. Subclasses map an item to a key and create the image for a key. The provider owns
 * every image it created and disposes them all when it is disposed, so callers must not dispose
 * the images they receive.
 */
package com.valtevik.editor.editors.outline;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the outline items; the images are created once per key and released with the
 * provider.
 */
public abstract class OutlineLabelProvider extends LabelProvider implements IColorProvider {

  /**
   * The outline content.
   */
  protected final TreeOutlineContent outlineContent;

  /**
   * The images, by key.
   */
  private final Map<String, Image> images = new HashMap<String, Image>();

  /**
   * Constructor.
   *
   * @param outlineContent The outline content.
   */
  public OutlineLabelProvider(TreeOutlineContent outlineContent) {
    this.outlineContent = outlineContent;
  }

  /**
   * @param element An item.
   * @return The key of its image, <code>null</code> for none.
   */
  protected abstract String getImageKey(Object element);

  /**
   * @param key An image key.
   * @return A new image for the key, <code>null</code> for none.
   */
  protected abstract Image createImage(String key);

  @Override
  public Image getImage(Object element) {
    String key = getImageKey(element);
    if (key == null) {
      return null;
    }
    // The first request for a key creates the image, and later requests reuse it. A null from
    // createImage is not cached, so that key is tried again on every call.
    Image img = images.get(key);
    if (img == null) {
      img = createImage(key);
      if (img != null) {
        images.put(key, img);
      }
    }
    return img;
  }

  @Override
  public Color getForeground(Object element) {
    // Null means the viewer's default colour. Both colour methods return it for every item.
    return null;
  }

  @Override
  public Color getBackground(Object element) {
    return null;
  }

  @Override
  public void dispose() {
    for (Image img : images.values()) {
      img.dispose();
    }
    // Clearing the map after disposal keeps a later getImage from returning a disposed image; the
    // key is created again instead.
    images.clear();
    super.dispose();
  }
}
