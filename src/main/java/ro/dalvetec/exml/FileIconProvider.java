/*
 * Maps files and folders to 16 pixel icons. A file's extension is turned into the content type it
 * opens with, that type selects an icon path from a fixed table, and a 24 pixel variant is used
 * when a large icon is asked for and exists. Folders take the look and feel's tree icons, and
 * anything without a known type gets the unknown file icon. All members are static, and the table
 * is filled once when the class loads.
 */
package ro.dalvetec.exml;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.ui.Icons;

/**
 * The icons shown for files and folders: by the content type the file opens with, then by its
 * extension.
 */
public final class FileIconProvider {

  /**
   * The icon of a file whose type is not known.
   */
  private static final String UNKNOWN_ICON = "/images/UnknownFile16.png";

  /**
   * Icon paths by content type.
   */
  private static final Map<String, String> ICONS_BY_CONTENT_TYPE = new HashMap<String, String>();

  static {
    // The table is only read after this block runs; the three JSON types share one icon, and every
    // path ends in 16.png, which the large icon lookup relies on.
    ICONS_BY_CONTENT_TYPE.put("text/xml", "/images/XmlIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/xsl", "/images/XslIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/xsd", "/images/XsdIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/rng", "/images/RngIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/rnc", "/images/RncIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/dtd", "/images/DtdIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/nvdl", "/images/NVDLIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/sch", "/images/SchIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/wsdl", "/images/WsdlIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/xproc", "/images/XProcIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/xquery", "/images/XqueryIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/ant", "/images/AntIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/html", "/images/HtmlIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/xhtml", "/images/XhtmlIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/css", "/images/CssIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/less", "/images/LessIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/javascript", "/images/JsIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/json", "/images/JsonIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/json5", "/images/JsonIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/jsonl", "/images/JsonIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/yaml", "/images/YAMLIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/markdown", "/images/MDIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/sql", "/images/SqlIcon16.png");
    ICONS_BY_CONTENT_TYPE.put("text/plain", "/images/TxtIcon16.png");
  }

  private FileIconProvider() {
    // Static access only.
  }

  /**
   * @param expanded <code>true</code> for an expanded folder.
   *
   * @return The folder icon of the look and feel.
   */
  public static Icon getFolderIcon(boolean expanded) {
    // Falls back to the file chooser's folder icon when the look and feel has no tree icon; that
    // icon too can be null.
    Icon icon = UIManager.getIcon(expanded ? "Tree.openIcon" : "Tree.closedIcon");
    return icon != null ? icon : UIManager.getIcon("FileView.directoryIcon");
  }

  /**
   * @param file A file or folder, it need not exist.
   * @param large <code>true</code> for a large icon (the small one is given when there is no large one).
   *
   * @return The icon of the file: the folder icon for an existing folder, otherwise the icon of its
   *         extension.
   */
  public static Icon getFileIcon(File file, boolean large) {
    // A null file gets the unknown icon rather than failing.
    if (file == null) {
      return Icons.getIcon(UNKNOWN_ICON);
    }
    // Only a folder that exists counts here, as isDirectory is false for a missing path; folders
    // always get the closed icon.
    if (file.isDirectory()) {
      return getFolderIcon(false);
    }
    String name = file.getName();
    // The extension is what follows the last dot: archive.tar.gz gives gz, .project gives project,
    // and a name without a dot gives an empty extension.
    int dot = name.lastIndexOf('.');
    return getIconForExtension(null, dot >= 0 ? name.substring(dot + 1) : "", large);
  }

  /**
   * @param component The component the icon is shown in, may be <code>null</code>.
   * @param extension The file extension (without the dot).
   * @param large <code>true</code> for a large icon.
   *
   * @return The icon of the content type the extension opens with, the unknown file icon if there is none.
   */
  public static Icon getIconForExtension(Component component, String extension, boolean large) {
    // A null content type lets the extension decide.
    return getIconForContentType(component, extension, null, large);
  }

  /**
   * @param component The component the icon is shown in, may be <code>null</code>.
   * @param extension The file extension (without the dot), may be <code>null</code>.
   * @param contentType The content type the file opens with; <code>null</code> to find it from the extension.
   * @param large <code>true</code> for a large icon.
   *
   * @return The icon of the content type, the unknown file icon if there is none.
   */
  public static Icon getIconForContentType(Component component, String extension, String contentType,
      boolean large) {
    String type = contentType;
    if ((type == null || !ICONS_BY_CONTENT_TYPE.containsKey(type)) && extension != null) {
      type = EditorFileTypes.getFileType(null, extension.toLowerCase(Locale.ENGLISH));
    }
    // No type, or a type with no table entry, leaves the path null and ends in the unknown icon.
    String path = type != null ? ICONS_BY_CONTENT_TYPE.get(type) : null;
    Icon icon = null;
    if (path != null) {
      // The large path swaps the size in the name, so /images/XmlIcon16.png becomes
      // /images/XmlIcon24.png; it is loaded only if that resource exists, otherwise the small icon
      // is used.
      String largePath = path.replace("16.png", "24.png");
      if (large && FileIconProvider.class.getResource(largePath) != null) {
        icon = Icons.getIcon(largePath);
      }
      if (icon == null) {
        icon = Icons.getIcon(path);
      }
    }
    // The unknown file icon is also the result when loading the path gives no icon.
    return icon != null ? icon : Icons.getIcon(UNKNOWN_ICON);
  }
}
