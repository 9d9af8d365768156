/*
 * Shows an editor template as one row: a label with the template's icon and name, then a greyed
 * label with its additional information in brackets. setTemplate fills both labels. A null
 * template gets a blank placeholder icon and empty text. getTemplateIcon finds the icon through a
 * chain of fallbacks: the template's own small icon, a fixed icon chosen by imposed content type
 * or by extension, the file icon of a file derived from the template, and finally the unknown-file
 * icon.
 */
package ro.dalvetec.exml.editor.template;

import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.FileIconProvider;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.markdown2.MarkdownFormats;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.template.AbstractTemplate;
import ro.dalvetec.template.ArchiveTemplate;
import ro.dalvetec.template.SimpleEditorTemplateWithImposedContentType;
import ro.dalvetec.template.TemplateComparator;
import ro.dalvetec.ui.IconUtil;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * A panel that display the icon for an editor template.
 */
public class TemplateIconPanel extends JPanel {
  
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateIconPanel.class.getName());
  
  /**
   * For displaying the icon of an editor template.
   */
  final JLabel iconLabel = new JLabel();
  
  /**
   * The description of the template.
   */
  private final JLabel descriptionLabel = new JLabel();
  
  /**
   * An icon that can be used for templates for which we don't know the icon.
   */
  private Icon unknownIcon;

  /**
   * Constructor.
   */
  public TemplateIconPanel() {
    // GridBagLayout puts both labels in one row, aligned on the baseline of their text.
    super(new GridBagLayout());
    
    // The same constraints object is reused for the description label, so only the fields changed
    // after the first add differ between the two labels.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);
    this.add(this.iconLabel, gridBagConstraints);
    
    // The description moves to column 1 with weightx 1.0, so it takes all spare width and the icon
    // label keeps its natural size. The 7-pixel left inset separates the description from the
    // name.
    gridBagConstraints.gridx++;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new Insets(0, 7, 0, 0);
    this.add(this.descriptionLabel, gridBagConstraints);
    // The description uses the theme's inactive text color so it reads as secondary to the name.
    this.descriptionLabel.setForeground(ColorConverter.fromRgbArray(ThemeManager.getInstance().getInactiveTextColor()));
    
    // The panel is not opaque, so whatever lies behind it shows through.
    setOpaque(false);
  }

  /**
   * Sets an editor template. The icon panel will show the icon and - optionally - the 
   * description for that editor template.
   * 
   * @param template an editor template. Can be null. In this case we display an
   * unknown icon
   */
  public void setTemplate(EditorTemplate template) {
    if (template != null) {
      iconLabel.setIcon(getTemplateIcon(template));
      iconLabel.setText(template.getName());

      // The brackets are added only when there is information. For example, "Sample" is shown as
      // "[Sample]". Otherwise the label is cleared so text from a previous template does not
      // linger.
      if (template.getAdditionalInformation() != null) {
        descriptionLabel.setText("[" + template.getAdditionalInformation() + "]");
      } else {
        descriptionLabel.setText(null);
      }
    } else {
      // The placeholder is built lazily and then cached in this panel. It paints nothing but has
      // the unknown-file icon's width and height, so the name column lines up with rows that have
      // real icons.
      if (unknownIcon == null) {
        ImageIcon loadedIcon = Icons.getIcon("/images/UnknownFile16.png");
        unknownIcon = IconUtil.createIcon(
            loadedIcon.getIconWidth(), 
            loadedIcon.getIconHeight(), 
            new IconUtil.IconPainter() {
          @Override
          public void paint(Graphics2D g2D, int iconWidth, int iconHeight) {
            // Paints nothing.
          }
        });
      }
      // The name and description are cleared as well, leaving only the blank icon.
      iconLabel.setIcon(unknownIcon);
      iconLabel.setText(null);
      descriptionLabel.setText(null);
    }
  }
  
  /**
   * Get the icon for the template.
   * 
   * @param template Template.
   * @return icon The icon.
   */
  private static Icon getTemplateIcon(EditorTemplate template) {
    // Each later step runs only while icon is still null, so the first source that yields an icon
    // wins.
    Icon icon = null;
    if (template instanceof AbstractTemplate) {
      AbstractTemplate at = (AbstractTemplate) template;
      String smallIconPath = at.getSmallIconPath();
      // Whether the template's location is inside a jar changes how the small icon path is
      // resolved. A null resolved path skips loading entirely.
      boolean isInJar = TemplateComparator.isInJar(at.getLocation());
      String resolveSmallIconPath = TemplateComparator.resolveIconPath(smallIconPath, isInJar, true);
      if (resolveSmallIconPath != null) {
        // Get the icon from the template.
        icon = IconUtil.loadIcon(at
            .getLocation(), resolveSmallIconPath);
      }
    }
    
    if (icon == null && template instanceof SimpleEditorTemplateWithImposedContentType) {
      SimpleEditorTemplateWithImposedContentType setit = (SimpleEditorTemplateWithImposedContentType) template;
      String imposedContentType = setit.getImposedContentType();
      if ("".equals(imposedContentType)) {
        icon = Icons.getIcon("/images/AntIcon16.png");
      }
    }
    
    // Extensions are compared case-insensitively, so "XML" and "xml" both get the XML icon. The
    // first matching branch wins. An extension that matches no branch leaves icon null for the
    // file-based step below.
    if (icon == null) {
      String type = template.getExtension();
      if (type.equalsIgnoreCase("xml")
          || type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("ditamap")
          || type.equalsIgnoreCase("dita")
          || type.equalsIgnoreCase("ditaval")){
        icon = Icons.getIcon("/images/XmlIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/SchIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/WsdlIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/XslIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/XsdIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/RngIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/RncIcon16.png");
      } else if (type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/NVDLIcon16.png");
      } else if (type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("mod")
          || type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/DtdIcon16.png");
      } else if (type.equalsIgnoreCase("css")){
        icon = Icons.getIcon("/images/CssIcon16.png");
      } else if (type.equalsIgnoreCase("less")) {
        icon = Icons.getIcon("/images/LessIcon16.png");
      } else if (type.equalsIgnoreCase("xquery")
          || type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/XqueryIcon16.png");
      } else if (MarkdownFormats.isMarkdownExtension(type)) {
        icon = Icons.getIcon("/images/MDIcon16.png");
      } else if (type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("xproc")){
        icon = Icons.getIcon("/images/XProcIcon16.png");
      } else if (type.equalsIgnoreCase("")
          || type.equalsIgnoreCase("")){
        icon = Icons.getIcon("/images/XhtmlIcon16.png");
      } else if (type.equalsIgnoreCase("html")
          || type.equalsIgnoreCase("")) {
        icon = Icons.getIcon("/images/HtmlIcon16.png");
      } else if ("txt".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/TxtIcon16.png");
      } else if ("sql".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/SqlIcon16.png");
      } else if (type.equalsIgnoreCase("json")
          || type.equalsIgnoreCase("jschema")
          || type.equalsIgnoreCase("jsonl")
          || type.equalsIgnoreCase("json5")){
        icon = Icons.getIcon("/images/JsonIcon16.png");      
      } else if ("yaml".equalsIgnoreCase(type)
          || "".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/YAMLIcon16.png");
      } else if ("".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/JsIcon16.png");
      } else if ("".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/PhpIcon16.png");
      } else if ("xspec".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/XSpecIcon16.png");
      } else if ("".equalsIgnoreCase(type)) {
        icon = Icons.getIcon("/images/ProjectRoot16.png");
      }
    }
    
    // Only templates of type 2 or 3 get a file-based icon. Type 2 uses its source path directly.
    // Type 3 gets a temporary file with the same base name and extension as the archive's template
    // file name.
    if (icon == null) {
      if (template.getTemplateType() == 2 || template.getTemplateType() == 3) {
        
        File fileFromTemplate = null;
        boolean deleteOnExit = false;
        if (template.getTemplateType() == 2) {
          fileFromTemplate = new File(template.getSource());
        } else if (template.getTemplateType() == 3) {
          String templateFileName = ((ArchiveTemplate) template).getTemplateFileName();
          // If the temporary file cannot be created, the error is logged and fileFromTemplate
          // stays null. The file icon lookup is then skipped and the unknown-file icon is used.
          try {
            fileFromTemplate = 
                TemporaryFilesFactory.createTempFile(
                    URLUtil.extractFileName(templateFileName), 
                    "." + URLUtil.getExtension(templateFileName));
            deleteOnExit = true;
          } catch (IOException e) {
            logger.error(e.getMessage(), e);
          }
        }
        
        if (fileFromTemplate != null) {
          // The finally block deletes the temporary file even if the icon lookup throws.
          // deleteOnExit is set only for the temporary file, so a type 2 source file is never
          // deleted.
          try {
            icon = FileIconProvider.getFileIcon(fileFromTemplate, false);
          } finally {
            if (deleteOnExit) {
              fileFromTemplate.delete();
            }
          }
        }
      }
    }
    
    // This is the last resort, so the method returns an icon on every path.
    if (icon == null) {
      icon = Icons.getIcon("/images/UnknownFile16.png");
    }
    return icon;
  }

}
