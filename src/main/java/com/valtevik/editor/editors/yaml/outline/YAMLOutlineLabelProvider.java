/*
 * Produces outline labels and icons for YAML token items. getImageKey maps token types to image
 * keys and createImage builds the image for a key, while getText composes a label from an optional
 * array index, the item name and, depending on type, a "{}" marker, an array size or a matching
 * item's name. Items whose parent has type 14 or 15 are prefixed with their position in that
 * parent, read from the outline's token model.
 */
package com.valtevik.editor.editors.yaml.outline;

import com.valtevik.editor.editors.outline.OutlineLabelProvider;
import com.valtevik.editor.editors.outline.TreeOutlineContent;
import com.valtevik.editor.swtutil.IconRegistry;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.outline.TokenTreeModel;
import ro.dalvetec.outline.item.TokenItem;

public class YAMLOutlineLabelProvider extends OutlineLabelProvider{

  /**
   * Outline item type -> image key mapping.
   */
  protected static final String tagImageKey = "tag_outline_image_key";
  /**
   * These keys are shared by getImageKey and createImage; both must use the same key for an item
   * to get an icon.
   */
  protected static final String propertyValueImageKey = "property_value_outline_image_key";
  protected static final String arrayImageKey = "array_outline_image_key";
  protected static final String arrayValueImageKey = "array_value_outline_image_key";
  
  protected static final Translator translator = I18nManager.getTranslator();
  
  
  /**
   * Default C'tor
   */
  public YAMLOutlineLabelProvider(TreeOutlineContent outlineContentProvider) {
    super(outlineContentProvider);
  }
  
  @Override
  public Color getForeground(Object element) {
    // Returning null leaves every item in the viewer's default foreground colour.
    return null;
  }
  /**
   * @see OutlineLabelProvider#getImageKey(Object)
   */
  @Override
  protected String getImageKey(Object element) {
    if (element instanceof TokenItem) {
      TokenItem item = (TokenItem) element;

      // Types 11 and 12, 14 and 15, and 17 and 19 share a key; any other type, or an element that
      // is not a TokenItem, gets a null key.
      switch (item.getType()) {
        case 11:
        case 12:
          return tagImageKey;
        case 18:
          return arrayValueImageKey;
        case 14:
        case 15:
          return arrayImageKey;
        
        case 17:
        case 19:
          return propertyValueImageKey;
      }
    }
    return null;
  }
  
  /**
   * @see OutlineLabelProvider#createImage(String)
   */
  @Override
  protected Image createImage(String key) {
    Image img = null;

    // The root and empty keys are matched by literal strings rather than the constants above; an
    // unknown key yields null.
    if ("document_root_outline_image_key".equals(key)) {
      img = IconRegistry.tagIcon.createImage();
    } else if (tagImageKey.equals(key)) {
      img = IconRegistry.tagIcon.createImage();
    } else if (arrayImageKey.equals(key)) {
      img = IconRegistry.arrayIcon.createImage();
    } else if (arrayValueImageKey.equals(key)) {
      img = IconRegistry.arrayValueIcon.createImage();
    } else if (propertyValueImageKey.equals(key)) {
      img = IconRegistry.propertyValueIcon.createImage();
    } else if ("empty_outline_image_key".equals(key)) {
      img = IconRegistry.emptyOutlineIcon.createImage();
    }

    return img;
  }
  
  /**
   * @param model The token hierarchy model.
   * @param item The token item.
   * @return The index of the token item in the tree or -1 if the item has no parent
   * or the parent is not an Array.
   */
  private static int indexOf(TokenTreeModel model, ITokenItem item) {
    int index = -1;
    // Only children of a type 14 or 15 parent get an index, so an item at position 2 under such a
    // parent is labelled starting with "[2] ".
    if (model != null && item != null && item.getParent() != null && (item.getParent().getType() == 14 || item.getParent().getType() == 15)) {
      index = model.getIndexOfChild(item.getParent(), item);
    }
    return index;
  }

  @Override
  public String getText(Object element) {
    StringBuilder nameBuilder = new StringBuilder();
    if (element instanceof TokenItem) {
      TokenItem item = (TokenItem) element;
      
      int index = indexOf(outlineContent.getTokenModel(), item);
      if (index != -1) {
        nameBuilder.append('[').append(index).append("] ");
      }
      
      // For example, a type 14 item named servers with three children reads "servers  [3]", and a
      // type 11 item named "{" reads only "{}" because appendName drops the bare bracket.
      switch (item.getType()) {
        case 11:
        case 12:
          appendName(nameBuilder, item);
          nameBuilder.append("{}");
          break;
          
        case 18:
          nameBuilder.append(item.getName());
          break;
          
        case 14:
        case 15:
          appendName(nameBuilder, item);
          
          // Show the array size.
          nameBuilder.append('[').append(outlineContent.getTokenModel().getChildCount(item)).append("]");
          break;
          
        case 17:
        case 19:
          nameBuilder.append(item.getName());

          // Types 17 and 19 append the matching token's name after two spaces when one exists;
          // otherwise only the item name is shown.
          ITokenItem matchingItem = item.getMatchingTokenItem();
          if (matchingItem != null) {
            nameBuilder.append("  ").append(matchingItem.getName());
          }
          break;
          
        default :
          nameBuilder.append(item.getName());
      }
    } else {
      // Anything that is not a TokenItem is labelled with the translated no-results message.
      nameBuilder.append(translator.getString("Search_returned_no_results"));
    }

    return nameBuilder.toString();
  }

  /**
   * Appends the name of the item to the builder. Avoids duplicate YAML punctuation characters.
   * 
   * @param builder The name builder.
   * @param item The item.
   */
  private static void appendName(StringBuilder builder, TokenItem item) {
    String name = item.getName();
    // Null, empty, and the single characters {, [ and - are skipped so they are not shown next to
    // the caller's "{}" or "[n]" suffix; a kept name is followed by two spaces.
    if (name != null && !name.isEmpty() &&  !"{".equals(name) && !"[".equals(name) && !"-".equals(name)) {
      builder.append(name).append("  ");
    }
  }
}
