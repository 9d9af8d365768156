/*
 * Renders the template tree: a category row shows its name with a folder icon, and a template row
 * shows its name, icon, tooltip and optional bracketed notes. The same two labels are refilled on
 * every updateRenderer call, so each field is set again for every node. A template's notes come
 * from its parent being the recently used category and from its sample marker. Its icon comes from
 * getDefaultIcon.
 */
package ro.dalvetec.exml.editor.template;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.FileIconProvider;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.template.AbstractTemplate;
import ro.dalvetec.template.SimpleEditorTemplateWithImposedContentType;
import ro.dalvetec.template.TemplateCategory;
import ro.dalvetec.template.TemplateComparator;
import ro.dalvetec.ui.DecoratedIcon;
import ro.dalvetec.ui.IconUtil;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.html.HtmlUtil;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.ui.tree.AbstractTreeCellRenderer;
import ro.dalvetec.ui.tree.AbstractTreeModel;

/**
 * Tree cell renderer for templates tree.
 */
public class TemplateTreeCellRenderer extends AbstractTreeCellRenderer {

  /**
   * The name of the category or the template.
   */
  final JLabel nameLabel = new JLabel();
  
  /**
   * Additional information regarding the template
   */
  final JLabel extraLabel = new JLabel();
  
  /**
   * Constructor.
   */
  public TemplateTreeCellRenderer() {
    super();
    initLayout();
  }

  /**
   * Initialize components.
   */
  private void initLayout() {
    setLayout(new GridBagLayout());
    
    // The panel and both labels share the same cell border.
    Border b = BorderUtil.getCellBorder();
    setBorder(b);
    nameLabel.setBorder(b);
    extraLabel.setBorder(b);
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 0;

    this.add(nameLabel, gbc);
    // extraLabel sits in the next column with a 3-pixel right inset and no spacing on its left.
    gbc.gridx++;
    gbc.insets.right = 3;
    this.add(extraLabel, gbc);
  }

  /**
   * @see ro.dalvetec.ui.tree.AbstractTreeCellRenderer#updateRenderer(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
   */
  @Override
  protected void updateRenderer(JTree tree, Object value, boolean sel, 
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    String text = null;
    Icon icon = null;
    String additionalInfo = null;
    // A category clears the tooltip because the renderer is reused, and a template's tooltip would
    // otherwise stay on the category row.
    if (value instanceof TemplateCategory) {
      text = ((TemplateCategory) value).getName();
      icon = getTemplateGroupIcon(((TemplateCategory) value), expanded);
      setToolTipText(null);
    } else {
      // Any value that is not a category is cast to EditorTemplate, so the tree must hold only
      // categories and templates.
      EditorTemplate template = (EditorTemplate) value;
      text = template.getName();
      
      String longDescription = template.getLongDescription();
      // An HTML long description is converted by HtmlUtil before it is used as the tooltip.
      if (HtmlUtil.isHtml(longDescription)) {
        longDescription = HtmlUtil.convertHtml(longDescription);
      }
      setToolTipText(longDescription);
      
      // The additional-information note is added only when the model can find the node's path and
      // the parent category's id is "Recently_used". For example, information "DITA" yields "
      // [DITA]".
      if (tree.getModel() instanceof AbstractTreeModel) {
        TreePath path = ((AbstractTreeModel) tree.getModel()).findPath(value);
        if (path != null) {
          Object parentNode = path.getParentPath().getLastPathComponent();
          if (parentNode instanceof TemplateCategory) {
            if ("Recently_used".equals(((TemplateCategory)parentNode).getId())) {
              if (template instanceof AbstractTemplate) {
                additionalInfo = " [" + ((AbstractTemplate) template).getAdditionalInformation() + "]";
              }
            }
          }
        }
      }
      // The sample marker is appended after any recently used note. For example, note " [A]" and
      // marker "M" give " [A] [M]"; without the note the result is " [M]".
      String sampleMarker = TemplateUtil.getSampleMarker(template);
      if (sampleMarker != null) {
        additionalInfo = (additionalInfo != null ? additionalInfo : "") + " [" + sampleMarker + "]";
      }
      icon = getDefaultIcon((EditorTemplate) value);
    }
    // A null name becomes an empty string so the previous node's name is not kept.
    if (text != null) {
      this.nameLabel.setText(text);
    } else {
      this.nameLabel.setText("");
    }
    this.nameLabel.setIcon(icon);
    
    // Update the Label.
    if (additionalInfo != null) {
      this.extraLabel.setText(additionalInfo);
    } else {
      this.extraLabel.setText("");
    }
    // The foreground is reset on every call, so a change of theme shows on the next repaint of the
    // cell.
    extraLabel.setForeground(ColorConverter.fromRgbArray(ThemeManager.getInstance().getInactiveTextColor()));
  }

  /**
   * Render the decorated icon for build-in templates.
   * @param group the selected TemplateCategory object
   * @param isExpanded true if the group is displayed in a expanded state.
   * @return the icon used to render a build-in TemplateCategory template.
   */
  Icon getTemplateGroupIcon(TemplateCategory group, boolean isExpanded) {
    // Categories start with the plain folder icon in its open or closed form. Only the "Popular"
    // category changes it. On macOS the folder gets a decoration whose position follows the
    // expanded state; on other platforms it is replaced by one fixed icon whatever the state.
    Icon groupIcon = FileIconProvider.getFolderIcon(isExpanded);
    if ("Popular".equals(
        group.getId())) {
      if (PlatformDetector.isMacOS()) {
        groupIcon = new DecoratedIcon(groupIcon, 
            Icons.getIcon("/images/PopularDecoratorMac12.png")) {
          /**
           * @see ro.dalvetec.ui.DecoratedIcon#getDecorationPosition()
           */
          @Override
          protected int getDecorationPosition() {
            return isExpanded ? 2 : 1;
          }
        };
      } else {
        groupIcon = Icons.getIcon("/images/PopularIconWinLinux16.png");
      }
    }
    return groupIcon;
  }
  
  /**
   * @see ro.dalvetec.ui.tree.AbstractTreeCellRenderer#getDisplayedText()
   */
  @Override
  protected String getDisplayedText() {
    // Returns only the name label's text, without the bracketed notes.
    return this.nameLabel.getText();
  }

  /**
   * @param template the template
   * @return the default icon to be displayed on a tree 
   */
  private static Icon getDefaultIcon(EditorTemplate template) {
    // Starts from the unknown-file icon. For an AbstractTemplate, the file icon fallback runs only
    // when loadIcon returned null. When the small icon path does not resolve, the unknown-file
    // icon is kept.
    Icon icon = Icons.getIcon("/images/UnknownFile16.png");
    if (template instanceof AbstractTemplate) {
      AbstractTemplate at = (AbstractTemplate) template;
      String smallIconPath = at.getSmallIconPath();
      boolean isInJar = TemplateComparator.isInJar(at.getLocation());
      String resolveSmallIconPath = TemplateComparator.resolveIconPath(smallIconPath, isInJar, true);
      if (resolveSmallIconPath != null) {
        // Get the icon from the template.
        icon = IconUtil.loadIcon(at
            .getLocation(), resolveSmallIconPath);
      }
      if (icon == null) {
        // Compute the icon from the template
        icon = FileIconProvider.getFileIcon(new File(((AbstractTemplate) template).getTemplateFileName()), false);
      }
    } else if (template instanceof SimpleEditorTemplateWithImposedContentType) {
      // Compute the icon from the template
      icon = FileIconProvider.getIconForContentType(
          null, 
          template.getExtension(), 
          ((SimpleEditorTemplateWithImposedContentType) template).getImposedContentType(), 
          false);
    } else {
      // Compute the icon from the template
      icon = FileIconProvider.getIconForExtension(null, template.getExtension(), false);
    } 
    // Content-type templates get an icon from their extension plus their imposed content type. All
    // other templates are matched by extension alone.
    return icon;
  }
}
